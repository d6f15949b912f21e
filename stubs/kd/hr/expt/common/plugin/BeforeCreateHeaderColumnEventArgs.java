// Replacement for the HR export module's event before the header is made: a header format per entity.
package kd.hr.expt.common.plugin;

import java.util.List;

import kd.hr.hies.business.export.ExportHeaderWriterFormat;

public class BeforeCreateHeaderColumnEventArgs {
    private final List<ExportHeaderWriterFormat> headerWriterFormats;

    public BeforeCreateHeaderColumnEventArgs(List<ExportHeaderWriterFormat> headerWriterFormats) {
        this.headerWriterFormats = headerWriterFormats;
    }

    public List<ExportHeaderWriterFormat> getHeaderWriterFormats() {
        return headerWriterFormats;
    }
}
