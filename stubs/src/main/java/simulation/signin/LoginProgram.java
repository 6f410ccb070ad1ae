/*
 * STAND-IN for the external sign-in program (the aftermarket login jar and the Java that runs it)
 * that the program's login popup starts and whose first line of output it reads. The popup looks
 * for "<ProgramFiles>\Ford Motor Company\FDRS\jre\bin\javaw.exe" and
 * "<ProgramFiles>\Ford Motor Company\FDRS\3rdParty\sermi\com.melbevan.fdrs.aftermarket.login-1.0.6.jar",
 * joined with Windows separators; install() writes both under those names (on Linux the
 * backslashes stay part of the file names): a shell script in place of javaw.exe that runs this
 * class, and an empty jar. Run as: <login URL> <user name or "null"> <token reuse> <Entra ID>
 * <monitor>. It asks for the user name and password in a small window (both may instead be given
 * with -Dsignin.user= and -Dsignin.password=, for runs without anyone at the screen), posts them
 * to the login URL of the sign-in stand-in (SignInServer) and prints its answer. Exit 0 with the
 * answer line; 0 without output when the window is cancelled or there is no display; -1 when the
 * sign-in is refused; 2 when the sign-in service cannot be reached (the popup's own codes).
 */
package simulation.signin;

import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The sign-in program: asks for the credentials and prints what the sign-in service answers.
 */
public final class LoginProgram {

    private static final String BASE = "\\Ford Motor Company\\FDRS";

    private LoginProgram() {
    }

    public static void main(String[] args) throws IOException {
        String user = System.getProperty("signin.user", "null".equals(args[1]) ? "" : args[1]);
        String password = System.getProperty("signin.password");
        if (password == null) {
            JTextField userField = new JTextField(user, 20);
            JPasswordField passwordField = new JPasswordField(20);
            JPanel panel = new JPanel(new GridLayout(2, 2));
            panel.add(new JLabel("User name"));
            panel.add(userField);
            panel.add(new JLabel("Password"));
            panel.add(passwordField);
            try {
                if (JOptionPane.showConfirmDialog(null, panel, "Sign in", JOptionPane.OK_CANCEL_OPTION)
                        != JOptionPane.OK_OPTION) {
                    System.exit(0);
                }
            } catch (HeadlessException e) {
                // no screen to ask on: as if the window were closed (exit 1 would read as signed in)
                System.err.println("No display to ask for the credentials on");
                System.exit(0);
            }
            user = userField.getText();
            password = new String(passwordField.getPassword());
        }
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(args[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("user=" + URLEncoder.encode(user, "UTF-8") + "&password="
                        + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            if (status == 200) {
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    System.out.println(in.readLine());
                }
            }
        } catch (IOException e) {
            System.err.println("Sign-in service unreachable: " + e.getMessage());
            System.exit(2);
            return;
        }
        System.exit(status == 200 ? 0 : -1);
    }

    /**
     * Writes the launcher script and the jar where the login popup looks for them.
     *
     * @param programFiles the value of the ProgramFiles environment variable the program runs with
     * @param jvmOptions options for the Java running this class, such as -Dsignin.password=...
     */
    public static void install(String programFiles, String... jvmOptions) throws IOException {
        File java = new File(programFiles + BASE + "\\jre\\bin\\javaw.exe");
        File jar = new File(programFiles + BASE + "\\3rdParty\\sermi\\com.melbevan.fdrs.aftermarket.login-1.0.6.jar");
        java.getAbsoluteFile().getParentFile().mkdirs();
        StringBuilder script = new StringBuilder("#!/bin/sh\n# $1 $2 are -jar and the login jar\nshift 2\nexec '")
                .append(System.getProperty("java.home")).append("/bin/java'");
        for (String option : jvmOptions) {
            script.append(" '").append(option).append('\'');
        }
        String classes = new File(LoginProgram.class.getProtectionDomain().getCodeSource().getLocation().getPath())
                .getPath();
        script.append(" -cp '").append(classes).append("' ").append(LoginProgram.class.getName()).append(" \"$@\"\n");
        Files.write(java.toPath(), script.toString().getBytes(StandardCharsets.UTF_8));
        java.setExecutable(true);
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()), new Manifest())) {
            out.flush();
        }
    }
}
