// Stand-in for the platform's text field control; a click on its button calls the click listeners.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class TextEdit extends Control {
}
