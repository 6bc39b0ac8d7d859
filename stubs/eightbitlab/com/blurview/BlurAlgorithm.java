/*
 * Stand-in for BlurView's BlurAlgorithm (com.eightbitlab:blurview 1.6.x, which no registry
 * serves): what BlurView.setupWith(...).setBlurAlgorithm(...) takes. See BlurView.
 */
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
