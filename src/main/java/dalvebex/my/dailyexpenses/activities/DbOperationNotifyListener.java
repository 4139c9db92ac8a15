package dalvebex.my.dailyexpenses.activities;

/**
 * Told by the adapters after they changed a record, so the screen can reload its list.
 */
public interface DbOperationNotifyListener {
    void onRecordModified();
}
