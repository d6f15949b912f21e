// Stand-in for the platform's button: a control the user clicks.
package kd.bos.form.control;

public class Button extends Control {
}
