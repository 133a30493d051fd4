/*
 * Holds an active and a disabled image file name for a guide and reports which of them are set.
 */
package com.calteren.wamiAPP.json;

public class WamiGuideFileName {

        public String other_guide_file_name;
        public String other_guide_disable_file_name;

        /**
         * Checks only for null, so two empty strings pass here even though hasActivatedImage and
         * hasDisabledImage return false for them.
         */
        public boolean hasBothImages() {
            if (other_guide_file_name != null && other_guide_disable_file_name != null)
                return true;
            else
                return false;
        }

        public boolean hasActivatedImage() {
            if (other_guide_file_name != null  && other_guide_file_name.length() > 0)
                return true;
            else
                return false;
        }

        public boolean hasDisabledImage() {
            if (other_guide_disable_file_name != null  && other_guide_disable_file_name.length() > 0)
                return true;
            else
                return false;
        }
    }
