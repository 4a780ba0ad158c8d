package it.belnovia.mysharelibrary;

/**
 * One row of the share list: the network's name, its drawable id and the row background colour
 * ("#AARRGGBB", read with Color.parseColor).
 */
public class SocialItem {

    private String socialText;
    private int socialImageId;
    private String socialBackColor;

    public SocialItem() {
    }

    public void setSocialText(String socialText) {
        this.socialText = socialText;
    }

    public String getSocialText() {
        return socialText;
    }

    public void setSocialImageId(int socialImageId) {
        this.socialImageId = socialImageId;
    }

    public int getSocialImageId() {
        return socialImageId;
    }

    public void setSocialBackColor(String socialBackColor) {
        this.socialBackColor = socialBackColor;
    }

    public String getSocialBackColor() {
        return socialBackColor;
    }
}
