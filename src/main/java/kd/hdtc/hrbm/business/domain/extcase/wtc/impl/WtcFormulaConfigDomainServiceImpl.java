package kd.hdtc.hrbm.business.domain.extcase.wtc.impl;

import java.util.Collections;

import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.wtc.IWtcFormulaConfigDomainService;

public class WtcFormulaConfigDomainServiceImpl implements IWtcFormulaConfigDomainService {

    private static final String WTC_RETRIEVAL_OPEN = "WTC_RETRIEVAL_OPEN";

    @Override
    public boolean isRetrievalOpen() {
        return Boolean.parseBoolean(ServiceFactory.getService(IBaseConfigDomainService.class)
                .getValueByKeyList(Collections.singletonList(WTC_RETRIEVAL_OPEN)).get(WTC_RETRIEVAL_OPEN));
    }
}
