/*
 * Immutable holder for a computed page title, created only inside this package.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

/**
 * 页面标题
 */
public class PageTitleBo {

    private final String pageTitle;

    PageTitleBo(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageTitle() {
        return pageTitle;
    }
}
