/*
 * Initializer for the lazy SliderManager.instance; each call builds a new SliderManager.
 */
package app.playback.overlay

internal object SliderManagerFactory : () -> SliderManager {
    override fun invoke(): SliderManager = SliderManager()
}
