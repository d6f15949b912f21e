/*
 * Groups the preset extension-case ids from hrbm_extcase in a nested holder. Most view and menu
 * cases come in pairs with a standard counterpart that has its own id, for example the cadre file
 * view and its standard version. Both classes have private constructors, so neither can be
 * instantiated.
 */
package kd.hdtc.hrbm.common.constant;

/**
 * 扩展场景常量
 */
public class ExtCaseConstants {

    /**
     * The outer class only serves as a namespace for ExtCasePreData.
     */
    private ExtCaseConstants() {
    }

    /**
     * 预置扩展场景 id（hrbm_extcase 预置数据）
     */
    public static class ExtCasePreData {

        /**
         * 人员档案管理视图
         */
        public static final Long EXT_MANAGE_FILE_VIEW = 1030L;

        /**
         * 干部档案管理视图
         */
        public static final Long EXT_CADRE_FILE_VIEW = 6010L;

        /**
         * 撤销入职人员信息
         */
        public static final Long REVOKE_PERSON_INFO = 1090L;

        /**
         * 批量维护菜单
         */
        public static final Long EXT_BATCH_MENU = 1160L;

        /**
         * 人员档案管理视图（标准）
         */
        public static final Long STANDARD_MANAGE_FILE_VIEW = 1100L;

        /**
         * 员工自助档案视图
         */
        public static final Long EXT_PERSON_VIEW = 1140L;

        /**
         * 员工自助档案视图（标准）
         */
        public static final Long STANDARD_PERSON_VIEW = 1150L;

        /**
         * 批量维护菜单（标准）
         */
        public static final Long STANDARD_BATCH_MENU = 1170L;

        /**
         * 干部档案管理视图（标准）
         */
        public static final Long STANDARD_CADRE_FILE_VIEW = 6020L;

        private ExtCasePreData() {
        }
    }
}
