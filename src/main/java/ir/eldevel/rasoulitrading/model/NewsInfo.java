/*
 * Slider entry with image, name, video and brand details; unlike most models here it does not
 * implement Serializable.
 */
package ir.eldevel.rasoulitrading.model;

public class NewsInfo {

    public String video;
    public Long is_video;
    public Long slider_id;
    public String slider_image;
    public String slider_name;
    public String brandid;
    public Brand branddetail;

}
