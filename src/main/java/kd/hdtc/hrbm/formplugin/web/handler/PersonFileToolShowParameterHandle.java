/*
 * Scene card parameter handler whose dealParameter leaves the FormShowParameter unchanged.
 */
package kd.hdtc.hrbm.formplugin.web.handler;

import kd.bos.form.FormShowParameter;
import kd.hdtc.hrbm.formplugin.web.handler.common.ISceneCardShowParameterHandler;

public class PersonFileToolShowParameterHandle implements ISceneCardShowParameterHandler {
    @Override
    public void dealParameter(FormShowParameter parameter) {
    }
}
