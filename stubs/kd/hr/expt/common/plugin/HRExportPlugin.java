// Replacement for the HR export module's plug-in contract: the events of an export run, all empty here.
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {
    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }

    default void afterQueryData(AfterQueryDataEventArgs args) {
    }

    default void beforeWriteData(BeforeWriteDataEventArgs args) {
    }
}
