// Stand-in for the AigeStudio DatePicker library's DPLManager: only the members this app calls.
package cn.aigestudio.datepicker.bizs.languages;

/**
 * Language holder of the date picker. The stand-in views always use Chinese labels, so the single
 * instance carries nothing; the app only obtains and keeps it.
 */
public class DPLManager {

    private static DPLManager instance;

    private DPLManager() {
    }

    public static synchronized DPLManager getInstance() {
        if (instance == null) {
            instance = new DPLManager();
        }
        return instance;
    }
}
