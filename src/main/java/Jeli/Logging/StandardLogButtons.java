package Jeli.Logging;

import Jeli.Widgets.HelpManager;
import Jeli.Widgets.JeliButton;
import Jeli.Widgets.JeliButtonCallBack;

import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

/**
 * The buttons that control an HTML log file. Open creates the file, headed with the title and
 * version; Comment asks for a line and writes it; Start turns logging on and off and tells every
 * registered LogState, whose frames then offer to log themselves. Comment and Start do nothing
 * until the file is open.
 */
public class StandardLogButtons implements Logger, JeliButtonCallBack {

    private String fileName;
    private String directory;
    private String title;
    private String versionMessage;
    private JeliButton openButton;
    private JeliButton commentButton;
    private JeliButton startButton;
    private PrintWriter out = null;
    private boolean logging = false;
    private Vector logStates = new Vector();
    private Frame commentFrame = null;

    /**
     * The user, b and n arguments are not used.
     */
    public StandardLogButtons(HelpManager hm, String user, String fileName, String directory,
                              String title, String versionMessage, boolean b, int n) {
        this.fileName = fileName;
        this.directory = directory;
        this.title = title;
        this.versionMessage = versionMessage;
        openButton = new JeliButton("Open Log", this);
        commentButton = new JeliButton("Comment", this);
        startButton = new JeliButton("Start Log", this);
    }

    public JeliButton getOpenButton() {
        return openButton;
    }

    public JeliButton getCommentButton() {
        return commentButton;
    }

    public JeliButton getStartButton() {
        return startButton;
    }

    public void jeliButtonPushed(JeliButton jb) {
        if (jb == openButton && out == null) openLog();
        else if (out == null) return;
        else if (jb == commentButton) askComment();
        else if (jb == startButton) {
            logging = !logging;
            startButton.setLabel(logging ? "Stop Log" : "Start Log");
            for (int i = 0; i < logStates.size(); i++)
                ((LogState)logStates.elementAt(i)).setLogState(logging, fileName);
        }
    }

    /**
     * Writes s into the log file while it is open; otherwise s is dropped.
     */
    public void logStringSimple(String s) {
        if (out == null) return;
        out.print(s);
        out.flush();
    }

    /**
     * A LogState registered while logging is on is told at once.
     */
    public void registerLog(LogState l) {
        logStates.addElement(l);
        if (logging) l.setLogState(true, fileName);
    }

    private void openLog() {
        try {
            out = new PrintWriter(new FileWriter(new File(directory, fileName)));
        } catch (IOException e) {
            System.err.println("Cannot open log file " + fileName + ": " + e.getMessage());
            return;
        }
        openButton.setLabel("Log Open");
        logStringSimple("<html><head><title>" + title + "</title></head><body>\n<h2>" + title +
                        "</h2>\n<p>" + versionMessage + "<br>\nLog opened " + new Date() +
                        "</p>\n");
    }

    /**
     * A small window whose text field writes its line into the log when Enter is typed.
     */
    private void askComment() {
        if (commentFrame == null) {
            commentFrame = new Frame("Comment");
            final TextField tf = new TextField(50);
            commentFrame.add("North", new Label("Type a comment for the log and press Enter:"));
            commentFrame.add("Center", tf);
            tf.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    logStringSimple("<p>" + tf.getText() + "</p>\n");
                    tf.setText("");
                    commentFrame.setVisible(false);
                }
            });
            commentFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    commentFrame.setVisible(false);
                }
            });
            commentFrame.pack();
        }
        commentFrame.setVisible(true);
    }
}
