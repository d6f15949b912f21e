/*
 * Carries one scene card's display data as plain getters and setters; the property names become
 * the keys of the card control's data, so renaming a property changes what the control receives.
 */
package kd.hdtc.hrbm.business.domain.extcase.bean;

/**
 * 场景卡片展示数据（序列化给卡片控件，属性名即控件数据的键）
 */
public class SceneCardConfigBean {

    private String id;

    private String currentName;

    private String number;

    private String cardClassify;

    private String currentDescription;

    /**
     * A primitive int, so a bean whose index was never set carries 0.
     */
    private int index;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCardClassify() {
        return cardClassify;
    }

    public void setCardClassify(String cardClassify) {
        this.cardClassify = cardClassify;
    }

    public String getCurrentDescription() {
        return currentDescription;
    }

    public void setCurrentDescription(String currentDescription) {
        this.currentDescription = currentDescription;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
