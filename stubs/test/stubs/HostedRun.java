// Host example: plays the Unity script's and the player's part. It launches MainActivity with the
// server stand-in running, then takes the words of app.commands in order:
//   a MainActivity bridge method and its arguments (Initalize 1001, Login, Pay o-1 a-1 p-1 "", ...),
//   GameSDK.<method> and its text arguments (GameSDK.login 1001 1 1 {ticket}; lists comma-separated),
//   type N TEXT (into the dialog's N-th field, from 1), press TEXT (the dialog's button), grant
//   (answers the permission request with all granted).
// {ticket} stands for the last ticket that Unity received. It prints every message that Unity
// receives, every GameSDK answer, and the texts of a dialog on screen. Not a test: surefire skips it.
package stubs;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.offline.gameplus.callback.GameSDKCallback;
import com.galmera.offline.singlegame.GameSDK;
import com.nornetia.falloutshelter.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class HostedRun {
    private MainActivity activity;
    private String ticket = "";
    private int printed = 0;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String commands = System.getProperty("app.commands", "");
        List<String> words = commands.isEmpty() ? new ArrayList<String>() : Arrays.asList(commands.split("\n", -1));
        for (int i = 0; i < words.size(); ) {
            String word = words.get(i++);
            System.out.println("> " + word);
            if (word.equals("type")) {
                List<EditText> fields = views(EditText.class);
                fields.get(Integer.parseInt(words.get(i++)) - 1).setText(words.get(i++));
            } else if (word.equals("press")) {
                String label = words.get(i++);
                for (Button button : views(Button.class)) {
                    if (button.getText().toString().equals(label)) {
                        button.performClick();
                    }
                }
            } else if (word.equals("grant")) {
                String[] permissions = {"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"};
                activity.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            } else {
                boolean sdk = word.startsWith("GameSDK.");
                Method method = find(sdk ? GameSDK.class : MainActivity.class, sdk ? word.substring(8) : word);
                Object[] args = new Object[method.getParameterCount()];
                Class<?>[] types = method.getParameterTypes();
                for (int a = 0; a < args.length; a++) {
                    if (types[a] == int.class) {
                        args[a] = Integer.parseInt(words.get(i++));
                    } else if (types[a] == String.class) {
                        args[a] = words.get(i++).replace("{ticket}", ticket);
                    } else if (types[a] == List.class) {
                        args[a] = Arrays.asList(words.get(i++).split(","));
                    } else if (types[a] == GameSDKCallback.class) {
                        args[a] = (GameSDKCallback) (code, msg, data) -> System.out.println(word + " -> " + code + " " + msg + " " + data);
                    } else {
                        args[a] = activity;
                    }
                }
                method.invoke(sdk ? GameSDK.getInstance() : activity, args);
            }
            settle();
        }
        server.stop();
    }

    private static Method find(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no such call: " + name);
    }

    /** Lets the app's requests answer, then prints what Unity received and the dialog's texts. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        StubServer.await(() -> System.currentTimeMillis() > end);
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; printed < messages.size(); printed++) {
            String[] message = messages.get(printed).msg.split(" ", 3);
            System.out.println("unity: " + message[1] + " " + message[2]);
            if (message[1].equals("GHGetTicketCallback")) {
                ticket = new JSONObject(message[2]).getJSONObject("data").optString("ticket");
            }
        }
        List<String> texts = new ArrayList<>();
        for (TextView view : views(TextView.class)) {
            String text = view instanceof EditText && view.length() == 0 ? "[" + view.getHint() + "]" : view.getText().toString();
            if (view.getVisibility() == View.VISIBLE && !text.isEmpty()) {
                texts.add(text);
            }
        }
        if (!texts.isEmpty()) {
            System.out.println("dialog: " + String.join(" | ", texts));
        }
    }

    /** The views of that kind on the dialog on screen, in order. */
    private static <T extends View> List<T> views(Class<T> kind) {
        List<T> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), kind, found);
        }
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> kind, List<T> found) {
        if (kind.isInstance(view)) {
            found.add(kind.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), kind, found);
            }
        }
    }
}
