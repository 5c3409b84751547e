/*
 * Stand-in for the material-dialogs library, which no registry serves: the buttons a dialog has.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
