package dalvebex.my.dailyexpenses.utils;

public class AppConstants {

    /**
     * Declared from DECEMBER down to JANUARY: the list queries walk these beside a month number
     * that counts down from 12.
     */
    public enum MONTH {
        DECEMBER, NOVEMBER, OCTOBER, SEPTEMBER, AUGUST, JULY, JUNE, MAY, APRIL, MARCH, FEBRUARY, JANUARY
    }

    /**
     * Indexed by the zero-based month. Each entry is the name of a MONTH_CODE constant, so a label
     * such as "2020-MAR" can be parsed back with MONTH_CODE.valueOf.
     */
    public static final String[] MONTHS = {
            "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"
    };

    public enum MONTH_CODE {
        JAN(0), FEB(1), MAR(2), APR(3), MAY(4), JUN(5), JUL(6), AUG(7), SEP(8), OCT(9), NOV(10), DEC(11);

        private final int monthCode;

        MONTH_CODE(int monthCode) {
            this.monthCode = monthCode;
        }

        /**
         * The zero-based month, as Calendar and DatePickerDialog count it.
         */
        public int getMonthCode() {
            return monthCode;
        }
    }

    /**
     * Push notification types. Any other notiType text is treated as news.
     */
    public enum NOTIFICATION {
        APP_UPDATE
    }
}
