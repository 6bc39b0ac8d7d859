/*
 * Empty interface that serves as the options parameter type of the recycler dialog factory.
 */
package app.dialog;

public interface DialogOptions {
}
