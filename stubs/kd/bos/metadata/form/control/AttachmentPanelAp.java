// Stand-in for the platform's attachment panel of a form's layout (a control of type "AttachmentPanel").
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp<AttachmentPanelAp> {
}
