package Jeli.Widgets;

/**
 * Told when a JeliButton is clicked.
 */
public interface JeliButtonCallBack {
    public void jeliButtonPushed(JeliButton jb);
}
