// Stand-in for the AigeStudio DatePicker library's DPTManager: only the members this app calls.
package cn.aigestudio.datepicker.bizs.themes;

/**
 * Theme holder of the date picker. The stand-in views use fixed colours, so the single instance
 * carries nothing; the app only obtains and keeps it.
 */
public class DPTManager {

    private static DPTManager instance;

    private DPTManager() {
    }

    public static synchronized DPTManager getInstance() {
        if (instance == null) {
            instance = new DPTManager();
        }
        return instance;
    }
}
