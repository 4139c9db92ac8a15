/*
 * Contract for storing daily income records, implemented by DailyIncomeDao.
 */
package dalvebex.my.dailyexpenses.db.di;

import dalvebex.my.dailyexpenses.models.DailyIncome;

import java.util.List;

public interface IDailyIncomeDao {

    boolean addIncome(List<DailyIncome> dailyIncomeList);

}
