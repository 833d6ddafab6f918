package com.elbelor.sdk.offerwall.innoclick.data;

import java.io.Serializable;

/**
 * <p>Model Class of user data.</p>
 * <pre>
 * Holds the user and the display settings set by the client.
 * </pre>
 * <p>properties of user data class</p>
 <pre>
 * {@link #getUser()}
 * {@link #isScreenOrientationPortrait()}
 * {@link #getTitle}
 * {@link #getTitleTextSize()}
 * {@link #getTitleBackgroundColor}
 * {@link #getTitleTextColor}
 * {@link #getVisibleLeftButton}
 * {@link #getVisiblePointList}
 * {@link #getVisibleTitle}
 * {@link #getVisibleRightButton}
 * </pre>
 */
public class InnovalueUserData implements Serializable {

    /**
     * <p>Screen Orientation</p>
     */
    private String screenOrientation = "portrait";

    /**
     * <p> true : Show title.
     * false : Hide Title View.</p>
     */
    private boolean visibleTitle = true;

    /**
     * <p>true : Show left button.
     * false : hide left button.</p>
     */
    private boolean visibleLeftButton = true;

    /**
     * <p>true : Show right button.
     * false : Hide right button.</p>
     */
    private boolean visibleRightButton = true;

    /**
     * <p>true : Show title image.
     * false : Show title text.</p>
     */
    private boolean visibleTitleImage = false;

    /**
     * <p>true : Show point history in list.
     * false : hide point history list.</p>
     */
    private boolean visiblePointList = true;

    /**
     * <p>It is used only when visibleTitleImage property is set false.</p>
     */
    private String title = "Innocash";

    /**
     * Font size of title
     */
    private int titleTextSize = 23;

    /**
     * Background Color of title view
     */
    private String titleBackgroundColor = "#fffedd51";

    /**
     * Font color of title
     */
    private String titleTextColor = "";

    private InnovalueUser user = new InnovalueUser();

    /**
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * <p>You must use color code.
     *
     * @return color code of title background color
     */
    public String getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    /**
     * @return color code of title text color
     */
    public String getTitleTextColor() {
        return titleTextColor;
    }

    /**
     * @return font size of title
     */
    public float getTitleTextSize() {
        return titleTextSize;
    }

    /**
     * @return user who has custom data
     */
    public InnovalueUser getUser() {
        return user;
    }

    /**
     * @return visibility of left button of title
     */
    public boolean getVisibleLeftButton() {
        return visibleLeftButton;
    }

    /**
     * @return true : visible
     * false : invisible
     */
    public boolean getVisiblePointList() {
        return visiblePointList;
    }

    /**
     * @return true : visible
     * false : invisible
     */
    public boolean getVisibleRightButton() {
        return visibleRightButton;
    }

    /**
     * @return true : visible
     * false : invisible
     */
    public boolean getVisibleTitle() {
        return visibleTitle;
    }

    /**
     * @return true : visible
     * false : invisible
     */
    public boolean getVisibleTitleImage() {
        return visibleTitleImage;
    }

    /**
     * @return true : portrait
     * false : landscape
     */
    public boolean isScreenOrientationPortrait() {

        return screenOrientation.equals("portrait");
    }

    /**
     * Set the screen orientation. "portrait" selects portrait, anything else landscape.
     */
    public void setScreenOrientation(String orientaion) {
        this.screenOrientation = orientaion;
    }

    /**
     * <p>Set the title String.
     *
     * @param title : String to show in title view
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * <p>Set the title backgroundcolor. Color code must have an argb value(#ffa7c341).
     *
     * @param titleBackgroundColor : color code of title background color
     */
    public void setTitleBackgroundColor(String titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;
    }

    /**
     * <p>Set the title text color. Color code must have an argb value(#ffa7c341).
     *
     * @param titleTextColor : color to apply
     */
    public void setTitleTextColor(String titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    /**
     * <p>Set the title text size.
     *
     * @param titleTextSize : title text size
     */
    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    /**
     * <p>true : Show left button.
     * false : Hide left button.</p>
     */
    public void setVisibleLeftButton(boolean visibleLeftButton) {
        this.visibleLeftButton = visibleLeftButton;
    }

    /**
     * <pre>true : Show point history list.
     * false : Hide point history list.</pre>
     */
    public void setVisiblePointList(boolean visibleListView) {
        this.visiblePointList = visibleListView;
    }

    /**
     * <p>true : Show right button. false : Hide right button.</p>
     */
    public void setVisibleRightButton(boolean visibleRightButton) {
        this.visibleRightButton = visibleRightButton;
    }

    /**
     * <p>true : Show title image.
     * false : Show title text.</p>
     */
    public void setVisibleTileImage(boolean visibleTitleImage) {
        this.visibleTitleImage = visibleTitleImage;
    }

    /**
     * <p>true : Show title.
     * false : Hide Title View.</p>
     */
    public void setVisibleTitle(boolean visible) {
        this.visibleTitle = visible;
        if (!visible) {
            this.visibleLeftButton = false;
            this.visibleRightButton = false;
        }
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("pid = " + user.getPid()).append("\n").
                append(user.getUserID() + "").append("\n").
                append("device id = " + user.getDeviceID()).append("\n").
                append(user.getAdID() + "").append("\n").
                append("title = " + title).append("\n").
                append("titleTextSize = " + titleTextSize).append("\n").
                append("titleBackgroundColor = " + titleBackgroundColor).append("\n").
                append("titleTextColor = " + titleTextColor).append("\n").
                append("visibleTitle = " + visibleTitle).append("\n").
                append("visibleTitleImage = " + visibleTitleImage).append("\n").
                append("visibleLeftButton = " + visibleLeftButton).append("\n").
                append("visibleRightButton = " + visibleRightButton);
        return builder.toString();
    }

}
