// Stand-in for the person app's service-length service: company seniority in years from service-length rows.
package kd.hrmp.hrpi.business.application.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;

public interface IPerSerLenApplicationService {

    static IPerSerLenApplicationService getInstance() {
        return InstanceGenUtil.getSingletonInstance(Impl.class);
    }

    /** Years (2 decimals, 365-day years) from each row's startdate to endDate, summed over the rows. */
    BigDecimal calCompanyWorkAgeByEndDate(List<DynamicObject> perSerLenRows, Date endDate, Object option);

    class Impl implements IPerSerLenApplicationService {
        @Override
        public BigDecimal calCompanyWorkAgeByEndDate(List<DynamicObject> perSerLenRows, Date endDate, Object option) {
            long days = 0L;
            for (DynamicObject row : perSerLenRows) {
                Date startdate = row.getDate("startdate");
                if (startdate != null && startdate.before(endDate)) {
                    days += TimeUnit.MILLISECONDS.toDays(endDate.getTime() - startdate.getTime());
                }
            }
            return BigDecimal.valueOf(days).divide(BigDecimal.valueOf(365L), 2, RoundingMode.HALF_UP);
        }
    }
}
