/*
 * Holds app-wide static values shared by the rest of the app: preference key strings, folder
 * names, storage paths, and mutable flags, counters and a mode number. None of the fields are
 * final, so any class can change them at runtime, and every change is seen process-wide until the
 * process restarts.
 */
package galrito.videolocker.videoplayer.Utils;

import android.os.Environment;

public class Constants {
    public static String sortingKey = "shorting";
    /**
     * This name is also the SharedPreferences file name that every PrefsHelper method opens.
     */
    public static String  recorderFolderName = "gsrecorder";
    /**
     * The path is read once, when the class is first loaded, and is not looked up again
     * afterwards.
     */
    public static String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
    public static String callRecordingFolderName = "GsCallRecording";
    public static String passwordDataListKey = "pasdatalist";
    public static boolean flagF = false;
    public static String saveRecordingPath = Environment.getExternalStorageDirectory().getPath() +"/GsSaveRecording";
    public static int counterH = 0;
    public static int counterI = 0;
    public static int modeJ = 1;
    public static boolean flagK = false;
    public static boolean flagL = false;
    public static boolean flagM = false;
    public static String firstTimeOpenKey = "isfirsttimeopen";
    public static String hideFromMediaKey = "ishidefrommediafile";
    public static String patternPasswordKey = "patternpassword";
    public static boolean flagQ = false;
    public static String prefsName = "prefrencename";
    public static String securityQuestionKey = "SecurityQuesttion";
    public static String securityAnswerKey = "Securityanswer";
    public static String isQuestionSetKey = "isquestionset";
    public static String openAppKey = "openapp";
    public static String rateGivenKey = "rategiven";
    public static String inAppPurchasedKey = "inappurchased";

}
