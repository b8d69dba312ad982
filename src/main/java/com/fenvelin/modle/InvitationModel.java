/*
 * Mirrors the JSON tree of an invitation. The root holds size, music and cover plus a list of
 * pages. Each page has its own background styles and a list of elements, and each element carries
 * layout and text styles plus a second style block. Two separate nested classes are both named
 * StylesDTO, one for pages and one for elements. Only a few fields have setters: custom song,
 * cover image, element value and id, and two child-style colours.
 */
package com.fenvelin.modle;

import java.util.List;

/**
 * Gson model of an invitation's content (mouldInfo / cardInfo): size, pages, elements and styles.
 */
public class InvitationModel {
    /**
     * Width is whole-numbered while height may be fractional.
     */
    private int width;
    private double height;
    /**
     * Null when the JSON has no pages key, so callers iterating it must check.
     */
    private List<PagesDTO> pages;
    private String originSong;
    /**
     * originSong has only a getter, while customSong can be replaced locally.
     */
    private String customSong;
    /**
     * coverImg is writable, so a cover can be set after parsing.
     */
    private String coverImg;

    public int getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public List<PagesDTO> getPages() {
        return pages;
    }

    public String getOriginSong() {
        return originSong;
    }

    public String getCustomSong() {
        return customSong;
    }

    public void setCustomSong(String customSong) {
        this.customSong = customSong;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    /**
     * One page: its background styles and the elements drawn on it.
     */
    public static class PagesDTO {
        private StylesDTO styles;
        private List<ElementsDTO> elements;

        public StylesDTO getStyles() {
            return styles;
        }

        public List<ElementsDTO> getElements() {
            return elements;
        }

        /**
         * Page-level styles hold just a background image and colour, both as strings.
         */
        public static class StylesDTO {
            private String backgroundImage;
            private String backgroundColor;

            public String getBackgroundImage() {
                return backgroundImage;
            }

            public String getBackgroundColor() {
                return backgroundColor;
            }
        }

        /**
         * One element on a page; type and value are raw strings from the JSON.
         */
        public static class ElementsDTO {
            private String type;
            private String value;
            /**
             * Boxed Integer, so an element without an id reads null rather than 0; setId lets the
             * app assign one.
             */
            private Integer id;
            /**
             * Resolves to the nested ElementsDTO.StylesDTO below, not PagesDTO.StylesDTO, because
             * the innermost declaration of the name wins.
             */
            private StylesDTO styles;
            private ChildStylesDTO childStyles;

            public String getType() {
                return type;
            }

            public String getValue() {
                return value;
            }

            /**
             * value is one of the writable fields, so element content can be changed after
             * parsing.
             */
            public void setValue(String value) {
                this.value = value;
            }

            public Integer getId() {
                return id;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public StylesDTO getStyles() {
                return styles;
            }

            public ChildStylesDTO getChildStyles() {
                return childStyles;
            }

            /**
             * Element geometry and text styling; the numeric fields are primitive doubles, so a
             * missing key reads 0.
             */
            public static class StylesDTO {
                private double width;
                private double height;
                private double left;
                private double top;
                /**
                 * The one boxed field here: a missing z-index stays null instead of 0. Its getter
                 * is spelled getZIndex.
                 */
                private Integer zIndex;
                private double opacity;
                private double rotate;
                private double fontSize;
                private double lineHeight;
                private double letterSpacing;
                /**
                 * Font, decoration and alignment values are strings passed through unchanged.
                 */
                private String fontFamily;
                private String fontWeight;
                private String fontStyle;
                private String textDecoration;
                private String textAlign;
                private String color;
                private String backgroundColor;
                /**
                 * borderRadius is text, unlike the numeric width and height above.
                 */
                private String borderRadius;

                public double getWidth() {
                    return width;
                }

                public double getHeight() {
                    return height;
                }

                public double getLeft() {
                    return left;
                }

                public double getTop() {
                    return top;
                }

                public Integer getZIndex() {
                    return zIndex;
                }

                public double getOpacity() {
                    return opacity;
                }

                public double getRotate() {
                    return rotate;
                }

                public double getFontSize() {
                    return fontSize;
                }

                public double getLineHeight() {
                    return lineHeight;
                }

                public double getLetterSpacing() {
                    return letterSpacing;
                }

                public String getFontFamily() {
                    return fontFamily;
                }

                public String getFontWeight() {
                    return fontWeight;
                }

                public String getFontStyle() {
                    return fontStyle;
                }

                public String getTextDecoration() {
                    return textDecoration;
                }

                public String getTextAlign() {
                    return textAlign;
                }

                public String getColor() {
                    return color;
                }

                public String getBackgroundColor() {
                    return backgroundColor;
                }

                public String getBorderRadius() {
                    return borderRadius;
                }
            }

            /**
             * Secondary style block of an element; most values are strings, and borderWidth is the
             * only number.
             */
            public static class ChildStylesDTO {
                private String dateFormat;
                private String watermark;
                private String backgroundColor;
                /**
                 * Opacity here is a String, unlike the double opacity in the element styles.
                 */
                private String backgroundOpacity;
                private String borderColor;
                private double borderWidth;
                private String color;
                private String curDateColor;
                private String iconUrl;
                private String orientation;
                private String subType;

                public String getDateFormat() {
                    return dateFormat;
                }

                public String getWatermark() {
                    return watermark;
                }

                public String getBackgroundColor() {
                    return backgroundColor;
                }

                /**
                 * backgroundColor and borderColor are the only child styles with setters.
                 */
                public void setBackgroundColor(String backgroundColor) {
                    this.backgroundColor = backgroundColor;
                }

                public String getBackgroundOpacity() {
                    return backgroundOpacity;
                }

                public String getBorderColor() {
                    return borderColor;
                }

                public void setBorderColor(String borderColor) {
                    this.borderColor = borderColor;
                }

                public double getBorderWidth() {
                    return borderWidth;
                }

                public String getColor() {
                    return color;
                }

                public String getCurDateColor() {
                    return curDateColor;
                }

                public String getIconUrl() {
                    return iconUrl;
                }

                public String getOrientation() {
                    return orientation;
                }

                public String getSubType() {
                    return subType;
                }
            }
        }
    }
}
