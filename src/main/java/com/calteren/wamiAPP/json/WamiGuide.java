/*
 * Plain data holder for one guide with public fields. It adds checks for a usable URL and usable
 * image names, and builds a text summary that lists each entry's active file name.
 */
package com.calteren.wamiAPP.json;

public class WamiGuide {
    public String name;
    public String place;
    public boolean activated;
    public String url;
    public String latlon;
    public String weather_code;
    public WamiGuideFileName[] guide_images;

    public boolean hasURL() {
        return (url != null && url.length() > 0 ? true : false);
    }

    /**
     * Looks only at the first entry. It is false when the array is null or empty or when that
     * entry has both names null. An empty string still counts as present, so a first entry whose
     * other_guide_file_name is "" returns true.
     */
    public boolean hasImages() {

        if (guide_images == null || !(guide_images.length > 0) || (guide_images[0].other_guide_disable_file_name == null && guide_images[0].other_guide_file_name == null))
            return false;
        else
            return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WamiGuide: **[")
                .append("name: ").append(this.name).append(", ")
                .append("place: ").append(this.place).append(", ")
            .append("activated: ").append(this.activated).append(", ")
        .append("url: ").append(this.url).append(", ")
        .append("latlon: ").append(this.latlon).append(", ")
        .append("weather_code: ").append(this.weather_code).append(", ")
        .append("guide_image: [");
        // i marks the last entry so that no comma follows it, and only other_guide_file_name is
        // printed for each entry.
        int i = 0;
        for (WamiGuideFileName guideFileName: guide_images) {
            sb.append(guideFileName.other_guide_file_name);
            if (i != guide_images.length-1)
                sb.append(", ");
            i++;
        }
        sb.append("] **}");
        return sb.toString();
    }
}
