package Brand.Fragment;

/**
 * Actions the settings dialog calls back into.
 */
public interface SettingDialogListener {
    // For the dialog
    void CallRetore();

    void CallLink();
}
