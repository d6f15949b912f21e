/*
 * Enumerates the preset scene card ids 3001 to 3014, one per constant in declaration order.
 * getStrId exposes each id as a decimal string, for example "3013" for SIHC_ADD_MGCADRE_FILE.
 */
package kd.hdtc.hrbm.common.enums;

/**
 * 预置场景卡片（hrbm_scenecardconfig 预置数据 id）
 */
public enum SceneCardConfigEnum {

    HR_ADD_PERSON(3001L),
    HR_ADD_PERSON_ENTRY(3002L),
    HR_ADD_PART_ENTRY(3003L),
    HR_ADD_REG_ENTRY(3004L),
    HR_ADD_DISPAT_ENTRY(3005L),
    HR_ADD_DISPBACK_ENTRY(3006L),
    HR_ADD_QUIT_ENTRY(3007L),
    HR_ADD_HCF(3008L),
    HR_ADD_MGPERSON_FILE(3009L),
    HR_ADD_PSPERSON_FILE(3010L),
    HR_ADD_BATCHMENU_FILE(3011L),
    HR_ADD_EMPLOY_PERSON(3012L),
    SIHC_ADD_MGCADRE_FILE(3013L),
    WTC_RULE(3014L);

    private final Long id;

    SceneCardConfigEnum(Long id) {
        this.id = id;
    }

    public String getStrId() {
        return String.valueOf(id);
    }
}
