// Replacement for the HR base module's common filters: the current version of a history-kept entity.
package kd.hdtc.hrdbs.common.constants;

import kd.bos.orm.query.QFilter;

public class QFilterConstants {
    public static final QFilter Q_CURRENTVERSION = new QFilter("iscurrentversion", "=", "1");
}
