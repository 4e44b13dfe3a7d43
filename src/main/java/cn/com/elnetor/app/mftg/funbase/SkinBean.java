/*
 * Holds a skin configuration as a tree of plain mutable beans. The root carries an int skinType
 * and eight sub-objects, each a static nested type that in turn nests smaller beans down to leaves
 * of String paths, String colors, text-style pairs and a few Integer or int sizes. Nothing is
 * computed: every method either returns a field's current reference or replaces it, so a tree is
 * built by calling setters and read by chaining getters from the root. All types implement
 * Serializable, which lets a whole tree go through Java object streams, because every field is a
 * String, a number or another of these Serializable types.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.io.Serializable;

/**
 * Root of the tree. Getters hand back the stored reference and setters keep the argument as given,
 * so after skinB.setMapUi(skinA.getMapUi()) both roots share one map branch and an edit through
 * either shows in both. No serialVersionUID is declared in any class here, so Java serialization
 * derives one from each class's shape; adding, removing or retyping a member changes that value,
 * and a stream written before the change is then refused with InvalidClassException.
 */
public class SkinBean implements Serializable {
    /**
     * Null until setCommonUi runs, since no field here has an initializer, so a chain such as
     * getCommonUi().getToastUi() throws NullPointerException on a skin whose common branch was
     * never set.
     */
    private CommonUiBean commonUi;
    private CutoffPlotUi cutoffPlotUi;
    private GameOverUiBean gameOverUi;
    /**
     * Typed MapUiBeanX, which itself has a field named mapUi of the different type MapUiBean, so
     * skin.getMapUi() and skin.getMapUi().getMapUi() return two unrelated types at two levels of
     * the tree.
     */
    private MapUiBeanX mapUi;
    private NineGridUiBean nineGridUi;
    private RankUiBean rankUi;
    /**
     * Primitive int, so a skin whose type was never set reads back as 0 from getSkinType, and that
     * can't be told apart from a skin explicitly set to 0; the setter makes no range check, so
     * negative values are kept as given.
     */
    private int skinType;
    private TaskUiBean taskUi;
    private TeamRecordUiBean teamRecordUi;

    public CommonUiBean getCommonUi() {
        return commonUi;
    }

    public CutoffPlotUi getCutoffPlotUi() {
        return cutoffPlotUi;
    }

    public GameOverUiBean getGameOverUi() {
        return gameOverUi;
    }

    public MapUiBeanX getMapUi() {
        return mapUi;
    }

    public NineGridUiBean getNineGridUi() {
        return nineGridUi;
    }

    public RankUiBean getRankUi() {
        return rankUi;
    }

    public int getSkinType() {
        return skinType;
    }

    public TaskUiBean getTaskUi() {
        return taskUi;
    }

    public TeamRecordUiBean getTeamRecordUi() {
        return teamRecordUi;
    }

    /**
     * Accepts null without a check; after setCommonUi(null) every later getCommonUi call returns
     * null until a new bean is set.
     */
    public void setCommonUi(CommonUiBean commonUi) {
        this.commonUi = commonUi;
    }

    public void setCutoffPlotUi(CutoffPlotUi cutoffPlotUi) {
        this.cutoffPlotUi = cutoffPlotUi;
    }

    public void setGameOverUi(GameOverUiBean gameOverUi) {
        this.gameOverUi = gameOverUi;
    }

    /**
     * Replaces the whole map branch by reference, so the caller and this skin then hold the same
     * MapUiBeanX and later edits through either are seen by both.
     */
    public void setMapUi(MapUiBeanX mapUi) {
        this.mapUi = mapUi;
    }

    public void setNineGridUi(NineGridUiBean nineGridUi) {
        this.nineGridUi = nineGridUi;
    }

    public void setRankUi(RankUiBean rankUi) {
        this.rankUi = rankUi;
    }

    /**
     * Stores the number unchanged; no mapping from skinType values to anything else exists in this
     * class.
     */
    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

    public void setTaskUi(TaskUiBean taskUi) {
        this.taskUi = taskUi;
    }

    public void setTeamRecordUi(TeamRecordUiBean teamRecordUi) {
        this.teamRecordUi = teamRecordUi;
    }

    /**
     * Reached as skin.getCutoffPlotUi(). Besides its own textColor and textType pair it holds two
     * nested style beans with the same two fields, so the same kind of style appears three times
     * at two levels; setting the outer pair leaves both nested beans unchanged and the reverse
     * holds too.
     */
    public static class CutoffPlotUi implements Serializable {
        private String desc;
        private EquipDialogTextBean equipDialogText;
        private String imageBtnPath;
        private String scoreChangeBacPath;
        private String scoreChangeIconPath;
        private ScoreDialogTextBean scoreDialogText;
        /**
         * Kept as a raw String; nothing in this class parses or checks a color value, so whatever
         * text is set is what the getter returns.
         */
        private String textColor;
        private String textType;
        private String videoBtnPath;

        /**
         * Returns null until setDesc runs; desc is a plain String like the other leaves and
         * carries no structure this class reads.
         */
        public String getDesc() {
            return desc;
        }

        public EquipDialogTextBean getEquipDialogText() {
            return equipDialogText;
        }

        public String getImageBtnPath() {
            return imageBtnPath;
        }

        public String getScoreChangeBacPath() {
            return scoreChangeBacPath;
        }

        public String getScoreChangeIconPath() {
            return scoreChangeIconPath;
        }

        public ScoreDialogTextBean getScoreDialogText() {
            return scoreDialogText;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getTextType() {
            return textType;
        }

        public String getVideoBtnPath() {
            return videoBtnPath;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setEquipDialogText(EquipDialogTextBean equipDialogText) {
            this.equipDialogText = equipDialogText;
        }

        public void setImageBtnPath(String imageBtnPath) {
            this.imageBtnPath = imageBtnPath;
        }

        public void setScoreChangeBacPath(String scoreChangeBacPath) {
            this.scoreChangeBacPath = scoreChangeBacPath;
        }

        public void setScoreChangeIconPath(String scoreChangeIconPath) {
            this.scoreChangeIconPath = scoreChangeIconPath;
        }

        public void setScoreDialogText(ScoreDialogTextBean scoreDialogText) {
            this.scoreDialogText = scoreDialogText;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public void setTextType(String textType) {
            this.textType = textType;
        }

        public void setVideoBtnPath(String videoBtnPath) {
            this.videoBtnPath = videoBtnPath;
        }

        /**
         * Same two String fields as EquipDialogTextBean below, yet a separate type, so an instance
         * of one can't be passed to the other's setter; reached as
         * skin.getCutoffPlotUi().getScoreDialogText().
         */
        public static class ScoreDialogTextBean implements Serializable {
            private String textColor;
            private String textType;

            public String getTextColor() {
                return textColor;
            }

            public String getTextType() {
                return textType;
            }

            public void setTextColor(String textColor) {
                this.textColor = textColor;
            }

            public void setTextType(String textType) {
                this.textType = textType;
            }
        }

        /**
         * Declared static, so it holds no reference to an enclosing CutoffPlotUi and can be
         * created on its own with new SkinBean.CutoffPlotUi.EquipDialogTextBean(); a non-static
         * inner class would carry a hidden outer reference that Java serialization would also
         * write out.
         */
        public static class EquipDialogTextBean implements Serializable {
            private String textColor;
            private String textType;

            public String getTextColor() {
                return textColor;
            }

            public String getTextType() {
                return textType;
            }

            public void setTextColor(String textColor) {
                this.textColor = textColor;
            }

            public void setTextType(String textType) {
                this.textType = textType;
            }
        }
    }

    /**
     * Groups seven map-screen sub-beans reached from skin.getMapUi(). Each field is null until its
     * setter runs, so a reader needs a null check at every level of a chain such as
     * getMapUi().getTopUi().getScore().getScoreText(), where any of the four calls can return
     * null.
     */
    public static class MapUiBeanX implements Serializable {
        private CompassUiBean compassUi;
        private CompleteOrOvertimeUiBean completeOrOvertimeUi;
        private LocationCardUiBean locationCardUi;
        private LocationDesUiBean locationDesUi;
        /**
         * Not the enclosing type despite the shared name: this is MapUiBean, holding marker,
         * stroke and style values, nested one level below the root field of the same name.
         */
        private MapUiBean mapUi;
        private NewClueUiBean newClueUi;
        private TopUiBean topUi;

        public CompassUiBean getCompassUi() {
            return compassUi;
        }

        public CompleteOrOvertimeUiBean getCompleteOrOvertimeUi() {
            return completeOrOvertimeUi;
        }

        public LocationCardUiBean getLocationCardUi() {
            return locationCardUi;
        }

        public LocationDesUiBean getLocationDesUi() {
            return locationDesUi;
        }

        public MapUiBean getMapUi() {
            return mapUi;
        }

        public NewClueUiBean getNewClueUi() {
            return newClueUi;
        }

        public TopUiBean getTopUi() {
            return topUi;
        }

        public void setCompassUi(CompassUiBean compassUi) {
            this.compassUi = compassUi;
        }

        /**
         * Stores the bean as given; the three blank lines inside the body hold no statements, so
         * the method is a plain assignment like every other setter here.
         */
        public void setCompleteOrOvertimeUi(CompleteOrOvertimeUiBean completeOrOvertimeUi) {



            this.completeOrOvertimeUi = completeOrOvertimeUi;
        }

        public void setLocationCardUi(LocationCardUiBean locationCardUi) {
            this.locationCardUi = locationCardUi;
        }

        public void setLocationDesUi(LocationDesUiBean locationDesUi) {
            this.locationDesUi = locationDesUi;
        }

        public void setMapUi(MapUiBean mapUi) {
            this.mapUi = mapUi;
        }

        public void setNewClueUi(NewClueUiBean newClueUi) {
            this.newClueUi = newClueUi;
        }

        public void setTopUi(TopUiBean topUi) {
            this.topUi = topUi;
        }

        /**
         * Reached as skin.getMapUi().getTopUi(). Bundles five nested beans plus a desc string, and
         * each nested bean declares its own text-style type, so the score, time, progress and clue
         * styles are separate objects set independently of one another.
         */
        public static class TopUiBean implements Serializable {
            private String desc;
            private ExitBtnBean exitBtn;
            private NewClueBean newClue;
            private ProgressBean progress;
            private ScoreBean score;
            private TimeBean time;

            public String getDesc() {
                return desc;
            }

            public ExitBtnBean getExitBtn() {
                return exitBtn;
            }

            public NewClueBean getNewClue() {
                return newClue;
            }

            public ProgressBean getProgress() {
                return progress;
            }

            public ScoreBean getScore() {
                return score;
            }

            public TimeBean getTime() {
                return time;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setExitBtn(ExitBtnBean exitBtn) {
                this.exitBtn = exitBtn;
            }

            public void setNewClue(NewClueBean newClue) {
                this.newClue = newClue;
            }

            public void setProgress(ProgressBean progress) {
                this.progress = progress;
            }

            public void setScore(ScoreBean score) {
                this.score = score;
            }

            public void setTime(TimeBean time) {
                this.time = time;
            }

            /**
             * The path sits inside its own bean, so there are two distinct empty states a reader
             * can meet: getTopUi().getExitBtn() returning null, and an ExitBtnBean whose getPath()
             * returns null.
             */
            public static class ExitBtnBean implements Serializable {
                private String path;

                public String getPath() {
                    return path;
                }

                public void setPath(String path) {
                    this.path = path;
                }
            }

            /**
             * Carries both scoreText, a style bean, and scoreTextWords, a plain String; the two
             * are separate fields, so setting one leaves the other unchanged, and scoreImagepath
             * is a third independent path.
             */
            public static class ScoreBean implements Serializable {
                private String desc;
                private String scoreImagepath;
                private ScoreTextBean scoreText;
                /**
                 * A plain String next to the scoreText style bean, so the words and their style
                 * are stored and replaced separately.
                 */
                private String scoreTextWords;

                public String getDesc() {
                    return desc;
                }

                public String getScoreImagepath() {
                    return scoreImagepath;
                }

                public ScoreTextBean getScoreText() {
                    return scoreText;
                }

                public String getScoreTextWords() {
                    return scoreTextWords;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setScoreImagepath(String scoreImagepath) {
                    this.scoreImagepath = scoreImagepath;
                }

                public void setScoreText(ScoreTextBean scoreText) {
                    this.scoreText = scoreText;
                }

                public void setScoreTextWords(String scoreTextWords) {
                    this.scoreTextWords = scoreTextWords;
                }

                /**
                 * Reached as skin.getMapUi().getTopUi().getScore().getScoreText(). Its two fields
                 * match ScoreTextBeanX, ScoreTextBeanXX and ScoreTextBeanXXX elsewhere in this
                 * file, but all four are distinct types and none can be assigned to another's
                 * field.
                 */
                public static class ScoreTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Reached as getMapUi().getTopUi().getTime(); holds a desc string and one style bean,
             * and either may be null independently.
             */
            public static class TimeBean implements Serializable {
                private String desc;
                private TimeTextBean timeText;

                public String getDesc() {
                    return desc;
                }

                public TimeTextBean getTimeText() {
                    return timeText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setTimeText(TimeTextBean timeText) {
                    this.timeText = timeText;
                }

                /**
                 * Same two fields as TimeTextBeanX under the task media progress bean, but a
                 * separate type, so a time style built for the map top bar can't be set on the
                 * media progress bar without copying its two strings.
                 */
                public static class TimeTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Reached as getMapUi().getTopUi().getProgress(). Both bar colors are plain Strings
             * here, while ProgressDialogUiBean in the common branch models its front color as a
             * start and end pair; the progress types are unrelated and can't be swapped.
             */
            public static class ProgressBean implements Serializable {
                private String bacResourceColor;
                private String desc;
                private String frontResourceColor;
                private ProgressTextBean progressText;
                /**
                 * Null until set, so a reader of the shadow must check both getShadow() and each
                 * Integer inside it before using any number.
                 */
                private ShadowBean shadow;

                public String getBacResourceColor() {
                    return bacResourceColor;
                }

                public String getDesc() {
                    return desc;
                }

                public String getFrontResourceColor() {
                    return frontResourceColor;
                }

                public ProgressTextBean getProgressText() {
                    return progressText;
                }

                public ShadowBean getShadow() {
                    return shadow;
                }

                public void setBacResourceColor(String bacResourceColor) {
                    this.bacResourceColor = bacResourceColor;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setFrontResourceColor(String frontResourceColor) {
                    this.frontResourceColor = frontResourceColor;
                }

                public void setProgressText(ProgressTextBean progressText) {
                    this.progressText = progressText;
                }

                public void setShadow(ShadowBean shadow) {
                    this.shadow = shadow;
                }

                /**
                 * Blur and both offsets are Integer rather than int, so an unset value is null;
                 * unboxing it, as in int dx = shadow.getOffsetX(), throws NullPointerException, so
                 * readers must null-check before arithmetic. No sign or range check is made, so an
                 * offset of -4 is stored and returned as -4.
                 */
                public static class ShadowBean implements Serializable {
                    private Integer blur;
                    /**
                     * Kept as a raw String with no parsing, in contrast to the three numeric
                     * fields beside it.
                     */
                    private String color;
                    private Integer offsetX;
                    private Integer offsetY;

                    public Integer getBlur() {
                        return blur;
                    }

                    public String getColor() {
                        return color;
                    }

                    public Integer getOffsetX() {
                        return offsetX;
                    }

                    public Integer getOffsetY() {
                        return offsetY;
                    }

                    public void setBlur(Integer blur) {
                        this.blur = blur;
                    }

                    public void setColor(String color) {
                        this.color = color;
                    }

                    public void setOffsetX(Integer offsetX) {
                        this.offsetX = offsetX;
                    }

                    public void setOffsetY(Integer offsetY) {
                        this.offsetY = offsetY;
                    }
                }

                /**
                 * Style pair for the progress text, reached as
                 * getMapUi().getTopUi().getProgress().getProgressText(); distinct from every other
                 * two-field style type in this file even though the fields match.
                 */
                public static class ProgressTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Not to be confused with NewClueUiBean, a sibling of TopUiBean under MapUiBeanX: this
             * one is nested in TopUiBean and reached as getTopUi().getNewClue(), while the other
             * is reached as getMapUi().getNewClueUi(), and the two share no fields or types.
             */
            public static class NewClueBean implements Serializable {
                private String clueBacResourcePath;
                private ClueDesTextBean clueDesText;
                private String clueImagePath;
                private ClueNumTextBean clueNumText;
                private String desc;

                public String getClueBacResourcePath() {
                    return clueBacResourcePath;
                }

                public ClueDesTextBean getClueDesText() {
                    return clueDesText;
                }

                public String getClueImagePath() {
                    return clueImagePath;
                }

                public ClueNumTextBean getClueNumText() {
                    return clueNumText;
                }

                public String getDesc() {
                    return desc;
                }

                public void setClueBacResourcePath(String clueBacResourcePath) {
                    this.clueBacResourcePath = clueBacResourcePath;
                }

                public void setClueDesText(ClueDesTextBean clueDesText) {
                    this.clueDesText = clueDesText;
                }

                public void setClueImagePath(String clueImagePath) {
                    this.clueImagePath = clueImagePath;
                }

                public void setClueNumText(ClueNumTextBean clueNumText) {
                    this.clueNumText = clueNumText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                /**
                 * Style for the clue description, reached as
                 * getMapUi().getTopUi().getNewClue().getClueDesText(); same shape as
                 * ClueNumTextBean below but a separate type.
                 */
                public static class ClueDesTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Style for the clue number, a separate type from ClueDesTextBean, so the number
                 * and description styles of one clue bean can differ and can't be swapped between
                 * their setters.
                 */
                public static class ClueNumTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }

        /**
         * Reached as skin.getMapUi().getMapUi(). mapStyle and strokeWidth are Integer, so they can
         * be null; with mapStyle unset, int s = getMapStyle() throws NullPointerException. No
         * table of mapStyle numbers exists in this class, so the value is stored and returned
         * unchanged.
         */
        public static class MapUiBean implements Serializable {
            private String desc;
            /**
             * Boxed Integer, so null marks an unset style, which a primitive int field could not
             * express because it would read back as 0.
             */
            private Integer mapStyle;
            private String markerCompleteImagePath;
            private String markerImagePath;
            private String markerWaterRipple;
            private String myLocationImagePath;
            private String navigationImagePath;
            private String radiusFillColor;
            private String strokeColor;
            /**
             * Boxed Integer with no range check; a width of 0 or a negative number is kept as
             * given, and null means it was never set.
             */
            private Integer strokeWidth;

            public String getDesc() {
                return desc;
            }

            /**
             * Returns the stored Integer reference, possibly null; callers that assign it to an
             * int must check for null first.
             */
            public Integer getMapStyle() {
                return mapStyle;
            }

            public String getMarkerCompleteImagePath() {
                return markerCompleteImagePath;
            }

            public String getMarkerImagePath() {
                return markerImagePath;
            }

            public String getMarkerWaterRipple() {
                return markerWaterRipple;
            }

            public String getMyLocationImagePath() {
                return myLocationImagePath;
            }

            public String getNavigationImagePath() {
                return navigationImagePath;
            }

            public String getRadiusFillColor() {
                return radiusFillColor;
            }

            public String getStrokeColor() {
                return strokeColor;
            }

            /**
             * Returns the boxed width as stored; the same null rule as getMapStyle applies.
             */
            public Integer getStrokeWidth() {
                return strokeWidth;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setMapStyle(Integer mapStyle) {
                this.mapStyle = mapStyle;
            }

            public void setMarkerCompleteImagePath(String markerCompleteImagePath) {
                this.markerCompleteImagePath = markerCompleteImagePath;
            }

            public void setMarkerImagePath(String markerImagePath) {
                this.markerImagePath = markerImagePath;
            }

            public void setMarkerWaterRipple(String markerWaterRipple) {
                this.markerWaterRipple = markerWaterRipple;
            }

            public void setMyLocationImagePath(String myLocationImagePath) {
                this.myLocationImagePath = myLocationImagePath;
            }

            public void setNavigationImagePath(String navigationImagePath) {
                this.navigationImagePath = navigationImagePath;
            }

            public void setRadiusFillColor(String radiusFillColor) {
                this.radiusFillColor = radiusFillColor;
            }

            public void setStrokeColor(String strokeColor) {
                this.strokeColor = strokeColor;
            }

            public void setStrokeWidth(Integer strokeWidth) {
                this.strokeWidth = strokeWidth;
            }
        }

        /**
         * Reached as getMapUi().getLocationCardUi(). It holds a compassImagePath of its own,
         * separate from the field of the same name in CompassUiBean, so the two can carry
         * different paths for the same skin.
         */
        public static class LocationCardUiBean implements Serializable {
            private String bacResourcePath;
            private String compassImagePath;
            private String desc;
            private DescTextBean descText;
            private DistanceTextBean distanceText;
            private LocationNameTextBean locationNameText;
            private ReceiveBtnBean receiveBtn;

            public String getBacResourcePath() {
                return bacResourcePath;
            }

            public String getCompassImagePath() {
                return compassImagePath;
            }

            public String getDesc() {
                return desc;
            }

            public DescTextBean getDescText() {
                return descText;
            }

            public DistanceTextBean getDistanceText() {
                return distanceText;
            }

            public LocationNameTextBean getLocationNameText() {
                return locationNameText;
            }

            public ReceiveBtnBean getReceiveBtn() {
                return receiveBtn;
            }

            public void setBacResourcePath(String bacResourcePath) {
                this.bacResourcePath = bacResourcePath;
            }

            public void setCompassImagePath(String compassImagePath) {
                this.compassImagePath = compassImagePath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setDescText(DescTextBean descText) {
                this.descText = descText;
            }

            public void setDistanceText(DistanceTextBean distanceText) {
                this.distanceText = distanceText;
            }

            public void setLocationNameText(LocationNameTextBean locationNameText) {
                this.locationNameText = locationNameText;
            }

            public void setReceiveBtn(ReceiveBtnBean receiveBtn) {
                this.receiveBtn = receiveBtn;
            }

            /**
             * Same fields as LocationNameTextBeanX in the nine-grid branch but a different type,
             * so a location-name style can't be moved between the map card and the nine-grid
             * screen without copying its strings.
             */
            public static class LocationNameTextBean implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Unlike most style beans it adds distanceImagePath, giving three fields, while
             * CompassUiBean's DistanceTextBeanX has only the two style strings; the two distance
             * types are not interchangeable.
             */
            public static class DistanceTextBean implements Serializable {
                private String distanceImagePath;
                private String textColor;
                private String textType;

                public String getDistanceImagePath() {
                    return distanceImagePath;
                }

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setDistanceImagePath(String distanceImagePath) {
                    this.distanceImagePath = distanceImagePath;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Holds one image path for each button state; this class doesn't choose between them,
             * so a reader calls the getter for the state it needs and gets null for whichever path
             * was never set.
             */
            public static class ReceiveBtnBean implements Serializable {
                private String receiveBtnDisabledImagePath;
                private String receiveBtnEnableImagePath;

                public String getReceiveBtnDisabledImagePath() {
                    return receiveBtnDisabledImagePath;
                }

                public String getReceiveBtnEnableImagePath() {
                    return receiveBtnEnableImagePath;
                }

                public void setReceiveBtnDisabledImagePath(String receiveBtnDisabledImagePath) {
                    this.receiveBtnDisabledImagePath = receiveBtnDisabledImagePath;
                }

                public void setReceiveBtnEnableImagePath(String receiveBtnEnableImagePath) {
                    this.receiveBtnEnableImagePath = receiveBtnEnableImagePath;
                }
            }

            /**
             * Adds moreIconPath to the usual style pair, giving three fields; DescTextBeanX in
             * LocationDesUiBean has only the pair, so the two are not interchangeable.
             */
            public static class DescTextBean implements Serializable {
                private String moreIconPath;
                private String textColor;
                private String textType;

                public String getMoreIconPath() {
                    return moreIconPath;
                }

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setMoreIconPath(String moreIconPath) {
                    this.moreIconPath = moreIconPath;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Reached as getMapUi().getCompassUi(). Of its eleven fields, four are nested style beans
         * and the rest are Strings, so a fully filled compass bean needs four extra objects
         * created and set before its texts have any style.
         */
        public static class CompassUiBean implements Serializable {
            private String bacImagePath;
            private String closeIconPath;
            private String compassImagePath;
            private String desc;
            private DestinationTextBean destinationText;
            private DistanceTextBeanX distanceText;
            private String helpIconPath;
            private String navigationIconPath;
            private PlaceTextBean placeText;
            private String targetDirectionImagePath;
            private UnitTextBean unitText;

            public String getBacImagePath() {
                return bacImagePath;
            }

            public String getCloseIconPath() {
                return closeIconPath;
            }

            public String getCompassImagePath() {
                return compassImagePath;
            }

            public String getDesc() {
                return desc;
            }

            public DestinationTextBean getDestinationText() {
                return destinationText;
            }

            public DistanceTextBeanX getDistanceText() {
                return distanceText;
            }

            public String getHelpIconPath() {
                return helpIconPath;
            }

            public String getNavigationIconPath() {
                return navigationIconPath;
            }

            public PlaceTextBean getPlaceText() {
                return placeText;
            }

            public String getTargetDirectionImagePath() {
                return targetDirectionImagePath;
            }

            public UnitTextBean getUnitText() {
                return unitText;
            }

            public void setBacImagePath(String bacImagePath) {
                this.bacImagePath = bacImagePath;
            }

            public void setCloseIconPath(String closeIconPath) {
                this.closeIconPath = closeIconPath;
            }

            public void setCompassImagePath(String compassImagePath) {
                this.compassImagePath = compassImagePath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setDestinationText(DestinationTextBean destinationText) {
                this.destinationText = destinationText;
            }

            public void setDistanceText(DistanceTextBeanX distanceText) {
                this.distanceText = distanceText;
            }

            public void setHelpIconPath(String helpIconPath) {
                this.helpIconPath = helpIconPath;
            }

            public void setNavigationIconPath(String navigationIconPath) {
                this.navigationIconPath = navigationIconPath;
            }

            public void setPlaceText(PlaceTextBean placeText) {
                this.placeText = placeText;
            }

            public void setTargetDirectionImagePath(String targetDirectionImagePath) {
                this.targetDirectionImagePath = targetDirectionImagePath;
            }

            public void setUnitText(UnitTextBean unitText) {
                this.unitText = unitText;
            }

            /**
             * Style for the destination text; one of four style types nested in CompassUiBean, all
             * with the same two fields and all distinct types.
             */
            public static class DestinationTextBean implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Two-field style, unlike DistanceTextBean in LocationCardUiBean which also carries an
             * image path; getCompassUi().getDistanceText() returns this type.
             */
            public static class DistanceTextBeanX implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Style for the unit text, kept apart from the distance style so the number and its
             * unit can use different colors.
             */
            public static class UnitTextBean implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Style for the place text; its fields match the other compass style types, yet an
             * instance can only be set through setPlaceText.
             */
            public static class PlaceTextBean implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Reached as getMapUi().getLocationDesUi(). Its pictureUi is PictureUiBean, holding only a
         * path, whereas TaskUiBean's pictureUi is PictureUiBeanX with corners, desc and stroke as
         * well, so the two picture types are not interchangeable.
         */
        public static class LocationDesUiBean implements Serializable {
            private String bacResourceImagePath;
            private String closeBtnBacPath;
            private String desc;
            private DescTextBeanX descText;
            private PictureUiBean pictureUi;
            private TitleTextBean titleText;

            public String getBacResourceImagePath() {
                return bacResourceImagePath;
            }

            public String getCloseBtnBacPath() {
                return closeBtnBacPath;
            }

            public String getDesc() {
                return desc;
            }

            public DescTextBeanX getDescText() {
                return descText;
            }

            public PictureUiBean getPictureUi() {
                return pictureUi;
            }

            public TitleTextBean getTitleText() {
                return titleText;
            }

            public void setBacResourceImagePath(String bacResourceImagePath) {
                this.bacResourceImagePath = bacResourceImagePath;
            }

            public void setCloseBtnBacPath(String closeBtnBacPath) {
                this.closeBtnBacPath = closeBtnBacPath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setDescText(DescTextBeanX descText) {
                this.descText = descText;
            }

            public void setPictureUi(PictureUiBean pictureUi) {
                this.pictureUi = pictureUi;
            }

            public void setTitleText(TitleTextBean titleText) {
                this.titleText = titleText;
            }

            /**
             * Holds a single path; an absent picture can show as a null getPictureUi() or as a
             * bean whose getPlaceImagePath() returns null.
             */
            public static class PictureUiBean implements Serializable {
                private String placeImagePath;

                public String getPlaceImagePath() {
                    return placeImagePath;
                }

                public void setPlaceImagePath(String placeImagePath) {
                    this.placeImagePath = placeImagePath;
                }
            }

            /**
             * Title style for the location description; same fields as DescTextBeanX below but a
             * separate type.
             */
            public static class TitleTextBean implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Two-field style, unlike DescTextBean under LocationCardUiBean, which adds
             * moreIconPath.
             */
            public static class DescTextBeanX implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Reached as getMapUi().getNewClueUi(). Holds both bacIconPath and bacResourceImagePath as
         * separate Strings, plus a nested clue card, so its background values and the card's own
         * background path are set independently.
         */
        public static class NewClueUiBean implements Serializable {
            private String bacIconPath;
            private String bacResourceImagePath;
            private String buttonjkxsPath;
            private ClueCardBean clueCard;
            private String desc;
            private TitleTextBeanX titleText;

            public String getBacIconPath() {
                return bacIconPath;
            }

            public String getBacResourceImagePath() {
                return bacResourceImagePath;
            }

            public String getButtonjkxsPath() {
                return buttonjkxsPath;
            }

            public ClueCardBean getClueCard() {
                return clueCard;
            }

            public String getDesc() {
                return desc;
            }

            public TitleTextBeanX getTitleText() {
                return titleText;
            }

            public void setBacIconPath(String bacIconPath) {
                this.bacIconPath = bacIconPath;
            }

            public void setBacResourceImagePath(String bacResourceImagePath) {
                this.bacResourceImagePath = bacResourceImagePath;
            }

            public void setButtonjkxsPath(String buttonjkxsPath) {
                this.buttonjkxsPath = buttonjkxsPath;
            }

            public void setClueCard(ClueCardBean clueCard) {
                this.clueCard = clueCard;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setTitleText(TitleTextBeanX titleText) {
                this.titleText = titleText;
            }

            /**
             * Title style for the new-clue screen; same fields as TitleTextBean, TitleTextBeanXX
             * and the other numbered title types, but each is a separate type.
             */
            public static class TitleTextBeanX implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Nested one level deeper than the other new-clue fields: its styles are reached as
             * skin.getMapUi().getNewClueUi().getClueCard().getCardTitleText(), so five getters
             * must all return non-null first.
             */
            public static class ClueCardBean implements Serializable {
                private String cardBacResourceImagePath;
                private CardTitleContentBean cardTitleContent;
                private CardTitleTextBean cardTitleText;

                public String getCardBacResourceImagePath() {
                    return cardBacResourceImagePath;
                }

                public CardTitleContentBean getCardTitleContent() {
                    return cardTitleContent;
                }

                public CardTitleTextBean getCardTitleText() {
                    return cardTitleText;
                }

                public void setCardBacResourceImagePath(String cardBacResourceImagePath) {
                    this.cardBacResourceImagePath = cardBacResourceImagePath;
                }

                public void setCardTitleContent(CardTitleContentBean cardTitleContent) {
                    this.cardTitleContent = cardTitleContent;
                }

                public void setCardTitleText(CardTitleTextBean cardTitleText) {
                    this.cardTitleText = cardTitleText;
                }

                /**
                 * Style for the card title, kept separate from CardTitleContentBean so title and
                 * content can carry different colors.
                 */
                public static class CardTitleTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Style for the card content; same two fields as CardTitleTextBean but a distinct
                 * type.
                 */
                public static class CardTitleContentBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }

        /**
         * Holds one image path per outcome; nothing here decides which applies, so a reader picks
         * the getter and must handle null for an unset outcome.
         */
        public static class CompleteOrOvertimeUiBean implements Serializable {
            private String completeImagePath;
            private String desc;
            private String overtimeImagePath;

            public String getCompleteImagePath() {
                return completeImagePath;
            }

            public String getDesc() {
                return desc;
            }

            public String getOvertimeImagePath() {
                return overtimeImagePath;
            }

            public void setCompleteImagePath(String completeImagePath) {
                this.completeImagePath = completeImagePath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setOvertimeImagePath(String overtimeImagePath) {
                this.overtimeImagePath = overtimeImagePath;
            }
        }
    }

    /**
     * Reached as skin.getNineGridUi(). It has both backBtnPath and exitBtnPath as separate
     * Strings, so setting one never fills the other, plus a location-name style and a task card.
     */
    public static class NineGridUiBean implements Serializable {
        private String bacResourceImagePath;
        private String backBtnPath;
        private String desc;
        private String exitBtnPath;
        private LocationNameTextBeanX locationNameText;
        private TaskCardBean taskCard;

        public String getBacResourceImagePath() {
            return bacResourceImagePath;
        }

        public String getBackBtnPath() {
            return backBtnPath;
        }

        public String getDesc() {
            return desc;
        }

        public String getExitBtnPath() {
            return exitBtnPath;
        }

        public LocationNameTextBeanX getLocationNameText() {
            return locationNameText;
        }

        public TaskCardBean getTaskCard() {
            return taskCard;
        }

        public void setBacResourceImagePath(String bacResourceImagePath) {
            this.bacResourceImagePath = bacResourceImagePath;
        }

        public void setBackBtnPath(String backBtnPath) {
            this.backBtnPath = backBtnPath;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setExitBtnPath(String exitBtnPath) {
            this.exitBtnPath = exitBtnPath;
        }

        public void setLocationNameText(LocationNameTextBeanX locationNameText) {
            this.locationNameText = locationNameText;
        }

        public void setTaskCard(TaskCardBean taskCard) {
            this.taskCard = taskCard;
        }

        /**
         * Same fields as LocationNameTextBean under LocationCardUiBean, but a separate type.
         */
        public static class LocationNameTextBeanX implements Serializable {
            private String textColor;
            private String textType;

            public String getTextColor() {
                return textColor;
            }

            public String getTextType() {
                return textType;
            }

            public void setTextColor(String textColor) {
                this.textColor = textColor;
            }

            public void setTextType(String textType) {
                this.textType = textType;
            }
        }

        /**
         * Reached as getNineGridUi().getTaskCard(). Holds a score icon path and a score text style
         * side by side, plus name and type beans, all null until set.
         */
        public static class TaskCardBean implements Serializable {
            private String scoreIconPath;
            private ScoreTextBeanX scoreText;
            private String taskBacImagePath;
            private TaskNameBean taskName;
            private TaskTypeBean taskType;

            public String getScoreIconPath() {
                return scoreIconPath;
            }

            public ScoreTextBeanX getScoreText() {
                return scoreText;
            }

            public String getTaskBacImagePath() {
                return taskBacImagePath;
            }

            public TaskNameBean getTaskName() {
                return taskName;
            }

            public TaskTypeBean getTaskType() {
                return taskType;
            }

            public void setScoreIconPath(String scoreIconPath) {
                this.scoreIconPath = scoreIconPath;
            }

            public void setScoreText(ScoreTextBeanX scoreText) {
                this.scoreText = scoreText;
            }

            public void setTaskBacImagePath(String taskBacImagePath) {
                this.taskBacImagePath = taskBacImagePath;
            }

            public void setTaskName(TaskNameBean taskName) {
                this.taskName = taskName;
            }

            public void setTaskType(TaskTypeBean taskType) {
                this.taskType = taskType;
            }

            /**
             * Style for the task name on a nine-grid card.
             */
            public static class TaskNameBean implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Score text style for the nine-grid card; same fields as ScoreTextBean under the map
             * top bar but a different type.
             */
            public static class ScoreTextBeanX implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Holds one icon path for each of two task states; no logic here picks one, so an
             * unset state yields null from its getter.
             */
            public static class TaskTypeBean implements Serializable {
                private String completedIconPath;
                private String skippedIconPath;

                public String getCompletedIconPath() {
                    return completedIconPath;
                }

                public String getSkippedIconPath() {
                    return skippedIconPath;
                }

                public void setCompletedIconPath(String completedIconPath) {
                    this.completedIconPath = completedIconPath;
                }

                public void setSkippedIconPath(String skippedIconPath) {
                    this.skippedIconPath = skippedIconPath;
                }
            }
        }
    }

    /**
     * Reached as skin.getTaskUi(). Of its thirteen fields, answerUi leads to the deepest branch of
     * the tree, with thirteen sub-beans under AnswerUiBean, while the rest are paths or one-level
     * beans.
     */
    public static class TaskUiBean implements Serializable {
        private AnswerUiBean answerUi;
        private String bacResourceImagePath;
        private String compassIconPath;
        private ConfirmTipDialogBean confirmTipDialog;
        private String desc;
        private String exitBtnPath;
        private MediaUiBean mediaUi;
        private PictureUiBeanX pictureUi;
        private String skipIconPath;
        private TaskContentTextBean taskContentText;
        private TaskTitleUiBean taskTitleUi; //标题控件
        private TipContentDialogBean tipContentDialog; //内容提示弹窗
        private String tipIconPath;

        public AnswerUiBean getAnswerUi() {
            return answerUi;
        }

        public String getBacResourceImagePath() {
            return bacResourceImagePath;
        }

        public String getCompassIconPath() {
            return compassIconPath;
        }

        public ConfirmTipDialogBean getConfirmTipDialog() {
            return confirmTipDialog;
        }

        public String getDesc() {
            return desc;
        }

        public String getExitBtnPath() {
            return exitBtnPath;
        }

        public MediaUiBean getMediaUi() {
            return mediaUi;
        }

        public PictureUiBeanX getPictureUi() {
            return pictureUi;
        }

        public String getSkipIconPath() {
            return skipIconPath;
        }

        public TaskContentTextBean getTaskContentText() {
            return taskContentText;
        }

        public TaskTitleUiBean getTaskTitleUi() {
            return taskTitleUi;
        }

        public TipContentDialogBean getTipContentDialog() {
            return tipContentDialog;
        }

        public String getTipIconPath() {
            return tipIconPath;
        }

        public void setAnswerUi(AnswerUiBean answerUi) {
            this.answerUi = answerUi;
        }

        public void setBacResourceImagePath(String bacResourceImagePath) {
            this.bacResourceImagePath = bacResourceImagePath;
        }

        public void setCompassIconPath(String compassIconPath) {
            this.compassIconPath = compassIconPath;
        }

        public void setConfirmTipDialog(ConfirmTipDialogBean confirmTipDialog) {
            this.confirmTipDialog = confirmTipDialog;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setExitBtnPath(String exitBtnPath) {
            this.exitBtnPath = exitBtnPath;
        }

        public void setMediaUi(MediaUiBean mediaUi) {
            this.mediaUi = mediaUi;
        }

        public void setPictureUi(PictureUiBeanX pictureUi) {
            this.pictureUi = pictureUi;
        }

        public void setSkipIconPath(String skipIconPath) {
            this.skipIconPath = skipIconPath;
        }

        public void setTaskContentText(TaskContentTextBean taskContentText) {
            this.taskContentText = taskContentText;
        }

        public void setTaskTitleUi(TaskTitleUiBean taskTitleUi) {
            this.taskTitleUi = taskTitleUi;
        }

        public void setTipContentDialog(TipContentDialogBean tipContentDialog) {
            this.tipContentDialog = tipContentDialog;
        }

        public void setTipIconPath(String tipIconPath) {
            this.tipIconPath = tipIconPath;
        }

        /**
         * Confirm dialog assets: background, cancel and confirm icons, and a score icon, all
         * Strings; its bacResourceImagePath is separate from the field of the same name on
         * TaskUiBean.
         */
        public static class ConfirmTipDialogBean implements Serializable {
            private String bacResourceImagePath;
            private String cancelTipIconPath;
            private String confirmTipIconPath;
            private String scoreIcon;

            public String getBacResourceImagePath() {
                return bacResourceImagePath;
            }

            public String getCancelTipIconPath() {
                return cancelTipIconPath;
            }

            public String getConfirmTipIconPath() {
                return confirmTipIconPath;
            }

            public String getScoreIcon() {
                return scoreIcon;
            }

            public void setBacResourceImagePath(String bacResourceImagePath) {
                this.bacResourceImagePath = bacResourceImagePath;
            }

            public void setCancelTipIconPath(String cancelTipIconPath) {
                this.cancelTipIconPath = cancelTipIconPath;
            }

            public void setConfirmTipIconPath(String confirmTipIconPath) {
                this.confirmTipIconPath = confirmTipIconPath;
            }

            public void setScoreIcon(String scoreIcon) {
                this.scoreIcon = scoreIcon;
            }
        }

        /**
         * Holds its own background and close paths, independent of ConfirmTipDialogBean's
         * background, so the two dialogs can differ.
         */
        public static class TipContentDialogBean implements Serializable {
            private String bacResourceImagePath;
            private String closeIconPath;

            public String getBacResourceImagePath() {
                return bacResourceImagePath;
            }

            public String getCloseIconPath() {
                return closeIconPath;
            }

            public void setBacResourceImagePath(String bacResourceImagePath) {
                this.bacResourceImagePath = bacResourceImagePath;
            }

            public void setCloseIconPath(String closeIconPath) {
                this.closeIconPath = closeIconPath;
            }
        }

        /**
         * Reached as getTaskUi().getTaskTitleUi(). Pairs a name style and a score style with a
         * score icon path, each null until set.
         */
        public static class TaskTitleUiBean implements Serializable {
            private NameTextBean nameText;
            private String scoreIconPath;
            private ScoreTextBeanXX scoreText;

            public NameTextBean getNameText() {
                return nameText;
            }

            public String getScoreIconPath() {
                return scoreIconPath;
            }

            public ScoreTextBeanXX getScoreText() {
                return scoreText;
            }

            public void setNameText(NameTextBean nameText) {
                this.nameText = nameText;
            }

            public void setScoreIconPath(String scoreIconPath) {
                this.scoreIconPath = scoreIconPath;
            }

            public void setScoreText(ScoreTextBeanXX scoreText) {
                this.scoreText = scoreText;
            }

            /**
             * Style for the task name in the title control; same fields as TaskNameBean in the
             * nine-grid card but a separate type.
             */
            public static class NameTextBean implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Score style for the task title, distinct from the ScoreTextBean, ScoreTextBeanX and
             * ScoreTextBeanXXX types with the same two fields.
             */
            public static class ScoreTextBeanXX implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * corners is an Integer, so an unset value is null and unboxing it throws
         * NullPointerException; the stroke sits in its own bean, so a missing border can show as
         * getStroke() == null.
         */
        public static class PictureUiBeanX implements Serializable {
            private Integer corners;
            private String desc;
            private String placeImagePath;
            private StrokeBean stroke;

            public Integer getCorners() {
                return corners;
            }

            public String getDesc() {
                return desc;
            }

            public String getPlaceImagePath() {
                return placeImagePath;
            }

            public StrokeBean getStroke() {
                return stroke;
            }

            public void setCorners(Integer corners) {
                this.corners = corners;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setPlaceImagePath(String placeImagePath) {
                this.placeImagePath = placeImagePath;
            }

            public void setStroke(StrokeBean stroke) {
                this.stroke = stroke;
            }

            /**
             * lineWidth is Integer, unlike SportTrack's primitive int lineWidth, so here an unset
             * width reads as null rather than 0.
             */
            public static class StrokeBean implements Serializable {
                private String lineColor;
                private Integer lineWidth;

                public String getLineColor() {
                    return lineColor;
                }

                public Integer getLineWidth() {
                    return lineWidth;
                }

                public void setLineColor(String lineColor) {
                    this.lineColor = lineColor;
                }

                public void setLineWidth(Integer lineWidth) {
                    this.lineWidth = lineWidth;
                }
            }
        }

        /**
         * Reached as getTaskUi().getMediaUi(). It holds corners and a stroke of its own, separate
         * from PictureUiBeanX, so media and picture borders are configured independently even
         * though their stroke types have the same shape.
         */
        public static class MediaUiBean implements Serializable {
            private String audioBacImagePath;
            private Integer corners;
            private String desc;
            private String placeImagePath;
            private String playIconPath;
            private ProgressBeanX progress;
            private String screenIconPath;
            private StrokeBeanX stroke;

            public String getAudioBacImagePath() {
                return audioBacImagePath;
            }

            public Integer getCorners() {
                return corners;
            }

            public String getDesc() {
                return desc;
            }

            public String getPlaceImagePath() {
                return placeImagePath;
            }

            public String getPlayIconPath() {
                return playIconPath;
            }

            public ProgressBeanX getProgress() {
                return progress;
            }

            public String getScreenIconPath() {
                return screenIconPath;
            }

            public StrokeBeanX getStroke() {
                return stroke;
            }

            public void setAudioBacImagePath(String audioBacImagePath) {
                this.audioBacImagePath = audioBacImagePath;
            }

            public void setCorners(Integer corners) {
                this.corners = corners;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setPlaceImagePath(String placeImagePath) {
                this.placeImagePath = placeImagePath;
            }

            public void setPlayIconPath(String playIconPath) {
                this.playIconPath = playIconPath;
            }

            public void setProgress(ProgressBeanX progress) {
                this.progress = progress;
            }

            public void setScreenIconPath(String screenIconPath) {
                this.screenIconPath = screenIconPath;
            }

            public void setStroke(StrokeBeanX stroke) {
                this.stroke = stroke;
            }

            /**
             * Same fields as StrokeBean under PictureUiBeanX but a different type, so one stroke
             * object can't be set on both the picture and the media bean.
             */
            public static class StrokeBeanX implements Serializable {
                private String lineColor;
                private Integer lineWidth;

                public String getLineColor() {
                    return lineColor;
                }

                public Integer getLineWidth() {
                    return lineWidth;
                }

                public void setLineColor(String lineColor) {
                    this.lineColor = lineColor;
                }

                public void setLineWidth(Integer lineWidth) {
                    this.lineWidth = lineWidth;
                }
            }

            /**
             * Shares the two bar colors with ProgressBean under the map top bar, but adds
             * button_controllerPath and a time style and has no shadow or desc; the two types are
             * not interchangeable.
             */
            public static class ProgressBeanX implements Serializable {
                private String bacResourceColor;
                private String button_controllerPath;
                private String frontResourceColor;
                private TimeTextBeanX timeText;

                public String getBacResourceColor() {
                    return bacResourceColor;
                }

                /**
                 * java.beans introspection derives the property name button_controllerPath from
                 * this getter and setter pair, keeping the underscore.
                 */
                public String getButton_controllerPath() {
                    return button_controllerPath;
                }

                public String getFrontResourceColor() {
                    return frontResourceColor;
                }

                public TimeTextBeanX getTimeText() {
                    return timeText;
                }

                public void setBacResourceColor(String bacResourceColor) {
                    this.bacResourceColor = bacResourceColor;
                }

                public void setButton_controllerPath(String button_controllerPath) {
                    this.button_controllerPath = button_controllerPath;
                }

                public void setFrontResourceColor(String frontResourceColor) {
                    this.frontResourceColor = frontResourceColor;
                }

                public void setTimeText(TimeTextBeanX timeText) {
                    this.timeText = timeText;
                }

                /**
                 * Time style for the media progress bar; same fields as TimeTextBean under the map
                 * top bar, but a separate type.
                 */
                public static class TimeTextBeanX implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }

        /**
         * Unlike the other two-field style types it carries a desc as well, and sits directly
         * under TaskUiBean rather than inside a further bean.
         */
        public static class TaskContentTextBean implements Serializable {
            private String desc;
            private String textColor;
            private String textType;

            public String getDesc() {
                return desc;
            }

            public String getTextColor() {
                return textColor;
            }

            public String getTextType() {
                return textType;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setTextColor(String textColor) {
                this.textColor = textColor;
            }

            public void setTextType(String textType) {
                this.textType = textType;
            }
        }

        /**
         * Reached as getTaskUi().getAnswerUi(). Holds thirteen sub-beans plus a desc; nothing in
         * this class marks which one applies, so every sub-bean may be filled at once and each may
         * be null.
         */
        public static class AnswerUiBean implements Serializable {
            private ArUiBean arUi;
            private ChoiceQuestionUiBean choiceQuestionUi;
            private String desc;
            private GuessWordsUiBean guessWordsUi;
            private NumWheelUiBean numWheelUi;
            private QaUiBean qaUi;
            private QrCodeUiBean qrCodeUi;
            private QuickspotUiBean quickspotUi;
            private ResultDialogUiBean resultDialogUi;
            private SignInUiBean signInUi;
            private SkipConfirmDialogUiBean skipConfirmDialogUi;
            private StampUiBean stampUi;
            private TakePhotoUiBean takePhotoUi;
            private TakeVideoeUiBean takeVideoeUi;

            public ArUiBean getArUi() {
                return arUi;
            }

            public ChoiceQuestionUiBean getChoiceQuestionUi() {
                return choiceQuestionUi;
            }

            public String getDesc() {
                return desc;
            }

            public GuessWordsUiBean getGuessWordsUi() {
                return guessWordsUi;
            }

            public NumWheelUiBean getNumWheelUi() {
                return numWheelUi;
            }

            public QaUiBean getQaUi() {
                return qaUi;
            }

            public QrCodeUiBean getQrCodeUi() {
                return qrCodeUi;
            }

            public QuickspotUiBean getQuickspotUi() {
                return quickspotUi;
            }

            public ResultDialogUiBean getResultDialogUi() {
                return resultDialogUi;
            }

            public SignInUiBean getSignInUi() {
                return signInUi;
            }

            public SkipConfirmDialogUiBean getSkipConfirmDialogUi() {
                return skipConfirmDialogUi;
            }

            public StampUiBean getStampUi() {
                return stampUi;
            }

            public TakePhotoUiBean getTakePhotoUi() {
                return takePhotoUi;
            }

            public TakeVideoeUiBean getTakeVideoeUi() {
                return takeVideoeUi;
            }

            public void setArUi(ArUiBean arUi) {
                this.arUi = arUi;
            }

            public void setChoiceQuestionUi(ChoiceQuestionUiBean choiceQuestionUi) {
                this.choiceQuestionUi = choiceQuestionUi;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setGuessWordsUi(GuessWordsUiBean guessWordsUi) {
                this.guessWordsUi = guessWordsUi;
            }

            public void setNumWheelUi(NumWheelUiBean numWheelUi) {
                this.numWheelUi = numWheelUi;
            }

            public void setQaUi(QaUiBean qaUi) {
                this.qaUi = qaUi;
            }

            public void setQrCodeUi(QrCodeUiBean qrCodeUi) {
                this.qrCodeUi = qrCodeUi;
            }

            public void setQuickspotUi(QuickspotUiBean quickspotUi) {
                this.quickspotUi = quickspotUi;
            }

            public void setResultDialogUi(ResultDialogUiBean resultDialogUi) {
                this.resultDialogUi = resultDialogUi;
            }

            public void setSignInUi(SignInUiBean signInUi) {
                this.signInUi = signInUi;
            }

            public void setSkipConfirmDialogUi(SkipConfirmDialogUiBean skipConfirmDialogUi) {
                this.skipConfirmDialogUi = skipConfirmDialogUi;
            }

            public void setStampUi(StampUiBean stampUi) {
                this.stampUi = stampUi;
            }

            public void setTakePhotoUi(TakePhotoUiBean takePhotoUi) {
                this.takePhotoUi = takePhotoUi;
            }

            public void setTakeVideoeUi(TakeVideoeUiBean takeVideoeUi) {
                this.takeVideoeUi = takeVideoeUi;
            }

            /**
             * Holds the option background, option text style and two further image paths; all are
             * independent and null until set.
             */
            public static class ChoiceQuestionUiBean implements Serializable {
                private String desc;
                private String optionBacImagePath;
                private OptionTextBean optionText;
                private String rightSlipCoverImagePath;
                private String rightSlipIconPath;

                public String getDesc() {
                    return desc;
                }

                public String getOptionBacImagePath() {
                    return optionBacImagePath;
                }

                public OptionTextBean getOptionText() {
                    return optionText;
                }

                public String getRightSlipCoverImagePath() {
                    return rightSlipCoverImagePath;
                }

                public String getRightSlipIconPath() {
                    return rightSlipIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setOptionBacImagePath(String optionBacImagePath) {
                    this.optionBacImagePath = optionBacImagePath;
                }

                public void setOptionText(OptionTextBean optionText) {
                    this.optionText = optionText;
                }

                public void setRightSlipCoverImagePath(String rightSlipCoverImagePath) {
                    this.rightSlipCoverImagePath = rightSlipCoverImagePath;
                }

                public void setRightSlipIconPath(String rightSlipIconPath) {
                    this.rightSlipIconPath = rightSlipIconPath;
                }

                /**
                 * Style for the option text in a choice question.
                 */
                public static class OptionTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Holds cursorColor as a raw String next to two style beans, so the input cursor color
             * is set apart from the formal and tip text colors.
             */
            public static class QaUiBean implements Serializable {
                private String confirmIconPath;
                private String cursorColor;
                private String desc;
                private FormalTextBean formalText;
                private String qaIconPath;
                private TipTextBean tipText;

                public String getConfirmIconPath() {
                    return confirmIconPath;
                }

                public String getCursorColor() {
                    return cursorColor;
                }

                public String getDesc() {
                    return desc;
                }

                public FormalTextBean getFormalText() {
                    return formalText;
                }

                public String getQaIconPath() {
                    return qaIconPath;
                }

                public TipTextBean getTipText() {
                    return tipText;
                }

                public void setConfirmIconPath(String confirmIconPath) {
                    this.confirmIconPath = confirmIconPath;
                }

                public void setCursorColor(String cursorColor) {
                    this.cursorColor = cursorColor;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setFormalText(FormalTextBean formalText) {
                    this.formalText = formalText;
                }

                public void setQaIconPath(String qaIconPath) {
                    this.qaIconPath = qaIconPath;
                }

                public void setTipText(TipTextBean tipText) {
                    this.tipText = tipText;
                }

                /**
                 * Tip text style for the question-answer bean; same fields as TipTextBeanX in
                 * NumWheelUiBean but a separate type.
                 */
                public static class TipTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Style for the formal answer text, kept apart from the tip style so the two can
                 * differ.
                 */
                public static class FormalTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Holds five image paths and two style beans; the select and spare states each get
             * their own paths, so no state reuses another's path when one is missing.
             */
            public static class GuessWordsUiBean implements Serializable {
                private String deleteIconPath;
                private String desc;
                private String selectShowIconPath;
                private SelectTextBean selectText;
                private String spareNormalShowIconPath;
                private String spareSelectShowIconPath;
                private SpareTextBean spareText;
                private String unSelectShowIconPath;

                public String getDeleteIconPath() {
                    return deleteIconPath;
                }

                public String getDesc() {
                    return desc;
                }

                public String getSelectShowIconPath() {
                    return selectShowIconPath;
                }

                public SelectTextBean getSelectText() {
                    return selectText;
                }

                public String getSpareNormalShowIconPath() {
                    return spareNormalShowIconPath;
                }

                public String getSpareSelectShowIconPath() {
                    return spareSelectShowIconPath;
                }

                public SpareTextBean getSpareText() {
                    return spareText;
                }

                public String getUnSelectShowIconPath() {
                    return unSelectShowIconPath;
                }

                public void setDeleteIconPath(String deleteIconPath) {
                    this.deleteIconPath = deleteIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setSelectShowIconPath(String selectShowIconPath) {
                    this.selectShowIconPath = selectShowIconPath;
                }

                public void setSelectText(SelectTextBean selectText) {
                    this.selectText = selectText;
                }

                public void setSpareNormalShowIconPath(String spareNormalShowIconPath) {
                    this.spareNormalShowIconPath = spareNormalShowIconPath;
                }

                public void setSpareSelectShowIconPath(String spareSelectShowIconPath) {
                    this.spareSelectShowIconPath = spareSelectShowIconPath;
                }

                public void setSpareText(SpareTextBean spareText) {
                    this.spareText = spareText;
                }

                public void setUnSelectShowIconPath(String unSelectShowIconPath) {
                    this.unSelectShowIconPath = unSelectShowIconPath;
                }

                /**
                 * Style for selected text in the guess-words bean.
                 */
                public static class SelectTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Style for spare text, a separate type from SelectTextBean even though the fields
                 * match.
                 */
                public static class SpareTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Here bacResourceImagePath is an object of type BacResourceImagePathBean, not a
             * String as in the many other beans that use that field name, so code written for the
             * String form won't compile against this getter.
             */
            public static class NumWheelUiBean implements Serializable {
                private BacResourceImagePathBean bacResourceImagePath;
                private String desc;
                private TipTextBeanX tipText;

                public BacResourceImagePathBean getBacResourceImagePath() {
                    return bacResourceImagePath;
                }

                public String getDesc() {
                    return desc;
                }

                public TipTextBeanX getTipText() {
                    return tipText;
                }

                public void setBacResourceImagePath(BacResourceImagePathBean bacResourceImagePath) {
                    this.bacResourceImagePath = bacResourceImagePath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setTipText(TipTextBeanX tipText) {
                    this.tipText = tipText;
                }

                /**
                 * Tip style for the number wheel, distinct from TipTextBean under QaUiBean.
                 */
                public static class TipTextBeanX implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Paths sit in four separately named fields rather than an array or map, so this
                 * class offers no lookup by number; code wanting the third must call
                 * getThreeBacPath() directly, and there is no field for any count outside the four
                 * named ones.
                 */
                public static class BacResourceImagePathBean implements Serializable {
                    private String fiveBacPath;
                    private String fourBacPath;
                    private String threeBacPath;
                    private String twoBacPath;

                    public String getFiveBacPath() {
                        return fiveBacPath;
                    }

                    public String getFourBacPath() {
                        return fourBacPath;
                    }

                    public String getThreeBacPath() {
                        return threeBacPath;
                    }

                    public String getTwoBacPath() {
                        return twoBacPath;
                    }

                    public void setFiveBacPath(String fiveBacPath) {
                        this.fiveBacPath = fiveBacPath;
                    }

                    public void setFourBacPath(String fourBacPath) {
                        this.fourBacPath = fourBacPath;
                    }

                    public void setThreeBacPath(String threeBacPath) {
                        this.threeBacPath = threeBacPath;
                    }

                    public void setTwoBacPath(String twoBacPath) {
                        this.twoBacPath = twoBacPath;
                    }
                }
            }

            /**
             * Holds a confirm icon, a place image and a desc, all plain Strings with no nested
             * beans.
             */
            public static class QuickspotUiBean implements Serializable {
                private String confirmIconPath;
                private String desc;
                private String placeImagePath;

                public String getConfirmIconPath() {
                    return confirmIconPath;
                }

                public String getDesc() {
                    return desc;
                }

                public String getPlaceImagePath() {
                    return placeImagePath;
                }

                public void setConfirmIconPath(String confirmIconPath) {
                    this.confirmIconPath = confirmIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setPlaceImagePath(String placeImagePath) {
                    this.placeImagePath = placeImagePath;
                }
            }

            /**
             * Holds only a desc and one icon path.
             */
            public static class QrCodeUiBean implements Serializable {
                private String desc;
                private String qrIconPath;

                public String getDesc() {
                    return desc;
                }

                public String getQrIconPath() {
                    return qrIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setQrIconPath(String qrIconPath) {
                    this.qrIconPath = qrIconPath;
                }
            }

            /**
             * Holds only a desc and one icon path for taking photos.
             */
            public static class TakePhotoUiBean implements Serializable {
                private String desc;
                private String takePhotoIconPath;

                public String getDesc() {
                    return desc;
                }

                public String getTakePhotoIconPath() {
                    return takePhotoIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setTakePhotoIconPath(String takePhotoIconPath) {
                    this.takePhotoIconPath = takePhotoIconPath;
                }
            }

            /**
             * Holds a desc and one icon path; the type name carries an extra letter that its field
             * and getter names do not, so search for TakeVideoeUiBean to find it.
             */
            public static class TakeVideoeUiBean implements Serializable {
                private String desc;
                private String takeVideoIconPath;

                public String getDesc() {
                    return desc;
                }

                public String getTakeVideoIconPath() {
                    return takeVideoIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setTakeVideoIconPath(String takeVideoIconPath) {
                    this.takeVideoIconPath = takeVideoIconPath;
                }
            }

            /**
             * Holds a desc and one icon path.
             */
            public static class ArUiBean implements Serializable {
                private String arIconPath;
                private String desc;

                public String getArIconPath() {
                    return arIconPath;
                }

                public String getDesc() {
                    return desc;
                }

                public void setArIconPath(String arIconPath) {
                    this.arIconPath = arIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }

            /**
             * Holds a desc and one path.
             */
            public static class SignInUiBean implements Serializable {
                private String desc;
                private String signInPath;

                public String getDesc() {
                    return desc;
                }

                public String getSignInPath() {
                    return signInPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setSignInPath(String signInPath) {
                    this.signInPath = signInPath;
                }
            }

            /**
             * Holds two stamp paths, one per state, two badge paths and two badge styles; no logic
             * here picks a state, so each getter returns null for an unset path.
             */
            public static class StampUiBean implements Serializable {
                private String badgeBacPath;
                private String badgeContinuePath;
                private BadgeDescTipTextBean badgeDescTipText;
                private BadgeNameTextBean badgeNameText;
                private String stampNormalPath;
                private String stampSelectedPath;

                public String getBadgeBacPath() {
                    return badgeBacPath;
                }

                public String getBadgeContinuePath() {
                    return badgeContinuePath;
                }

                public BadgeDescTipTextBean getBadgeDescTipText() {
                    return badgeDescTipText;
                }

                public BadgeNameTextBean getBadgeNameText() {
                    return badgeNameText;
                }

                public String getStampNormalPath() {
                    return stampNormalPath;
                }

                public String getStampSelectedPath() {
                    return stampSelectedPath;
                }

                public void setBadgeBacPath(String badgeBacPath) {
                    this.badgeBacPath = badgeBacPath;
                }

                public void setBadgeContinuePath(String badgeContinuePath) {
                    this.badgeContinuePath = badgeContinuePath;
                }

                public void setBadgeDescTipText(BadgeDescTipTextBean badgeDescTipText) {
                    this.badgeDescTipText = badgeDescTipText;
                }

                public void setBadgeNameText(BadgeNameTextBean badgeNameText) {
                    this.badgeNameText = badgeNameText;
                }

                public void setStampNormalPath(String stampNormalPath) {
                    this.stampNormalPath = stampNormalPath;
                }

                public void setStampSelectedPath(String stampSelectedPath) {
                    this.stampSelectedPath = stampSelectedPath;
                }

                /**
                 * Style for the badge description tip.
                 */
                public static class BadgeDescTipTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Style for the badge name; same fields as BadgeDescTipTextBean but a separate
                 * type.
                 */
                public static class BadgeNameTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Holds one bean per outcome; both may be filled at once, since nothing here chooses
             * between them.
             */
            public static class ResultDialogUiBean implements Serializable {
                private CorrectUiBean correctUi;
                private String desc;
                private FailUiBean failUi;

                public CorrectUiBean getCorrectUi() {
                    return correctUi;
                }

                public String getDesc() {
                    return desc;
                }

                public FailUiBean getFailUi() {
                    return failUi;
                }

                public void setCorrectUi(CorrectUiBean correctUi) {
                    this.correctUi = correctUi;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setFailUi(FailUiBean failUi) {
                    this.failUi = failUi;
                }

                /**
                 * Carries a score icon and score style, which FailUiBean lacks, so only the
                 * correct-answer bean can show score assets.
                 */
                public static class CorrectUiBean implements Serializable {
                    private String bacPath;
                    private String btnPath;
                    private String correctIconPath;
                    private String scoreIconPath;
                    private ScoreTextBeanXXX scoreText;

                    public String getBacPath() {
                        return bacPath;
                    }

                    public String getBtnPath() {
                        return btnPath;
                    }

                    public String getCorrectIconPath() {
                        return correctIconPath;
                    }

                    public String getScoreIconPath() {
                        return scoreIconPath;
                    }

                    public ScoreTextBeanXXX getScoreText() {
                        return scoreText;
                    }

                    public void setBacPath(String bacPath) {
                        this.bacPath = bacPath;
                    }

                    public void setBtnPath(String btnPath) {
                        this.btnPath = btnPath;
                    }

                    public void setCorrectIconPath(String correctIconPath) {
                        this.correctIconPath = correctIconPath;
                    }

                    public void setScoreIconPath(String scoreIconPath) {
                        this.scoreIconPath = scoreIconPath;
                    }

                    public void setScoreText(ScoreTextBeanXXX scoreText) {
                        this.scoreText = scoreText;
                    }

                    /**
                     * Fourth type with the score style shape, after ScoreTextBean, ScoreTextBeanX
                     * and ScoreTextBeanXX; none can be assigned to another's field.
                     */
                    public static class ScoreTextBeanXXX implements Serializable {
                        private String textColor;
                        private String textType;

                        public String getTextColor() {
                            return textColor;
                        }

                        public String getTextType() {
                            return textType;
                        }

                        public void setTextColor(String textColor) {
                            this.textColor = textColor;
                        }

                        public void setTextType(String textType) {
                            this.textType = textType;
                        }
                    }
                }

                /**
                 * Holds only a background and an icon path, with no text style.
                 */
                public static class FailUiBean implements Serializable {
                    private String bacPath;
                    private String failIconPath;

                    public String getBacPath() {
                        return bacPath;
                    }

                    public String getFailIconPath() {
                        return failIconPath;
                    }

                    public void setBacPath(String bacPath) {
                        this.bacPath = bacPath;
                    }

                    public void setFailIconPath(String failIconPath) {
                        this.failIconPath = failIconPath;
                    }
                }
            }

            /**
             * Holds a background, two icon paths, a desc and one text style; its skipIconPath is
             * separate from TaskUiBean's skipIconPath.
             */
            public static class SkipConfirmDialogUiBean implements Serializable {
                private String bacPath;
                private String desc;
                private String guessIconPath;
                private String skipIconPath;
                private TextBean text;

                public String getBacPath() {
                    return bacPath;
                }

                public String getDesc() {
                    return desc;
                }

                public String getGuessIconPath() {
                    return guessIconPath;
                }

                public String getSkipIconPath() {
                    return skipIconPath;
                }

                public TextBean getText() {
                    return text;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setGuessIconPath(String guessIconPath) {
                    this.guessIconPath = guessIconPath;
                }

                public void setSkipIconPath(String skipIconPath) {
                    this.skipIconPath = skipIconPath;
                }

                public void setText(TextBean text) {
                    this.text = text;
                }

                /**
                 * Style for the skip-confirm dialog text; same fields as TextBeanX in
                 * TipDialogUiBean but a distinct type.
                 */
                public static class TextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }
    }

    /**
     * Reached as skin.getCommonUi(). Holds seven sub-beans plus a desc; each sub-bean is an
     * independent type, and all are null until set.
     */
    public static class CommonUiBean implements Serializable {
        private AsideUiBean asideUi;
        private BottomBarUiBean bottomBarUi;
        private String desc;
        private DialogUiBean dialogUi;
        private MessageUiBean messageUi;
        private PackageUiBean packageUi;
        private PropUiBean propUi;
        private ToastUiBean toastUi;

        public AsideUiBean getAsideUi() {
            return asideUi;
        }

        public BottomBarUiBean getBottomBarUi() {
            return bottomBarUi;
        }

        public String getDesc() {
            return desc;
        }

        public DialogUiBean getDialogUi() {
            return dialogUi;
        }

        public MessageUiBean getMessageUi() {
            return messageUi;
        }

        public PackageUiBean getPackageUi() {
            return packageUi;
        }

        public PropUiBean getPropUi() {
            return propUi;
        }

        public ToastUiBean getToastUi() {
            return toastUi;
        }

        public void setAsideUi(AsideUiBean asideUi) {
            this.asideUi = asideUi;
        }

        public void setBottomBarUi(BottomBarUiBean bottomBarUi) {
            this.bottomBarUi = bottomBarUi;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDialogUi(DialogUiBean dialogUi) {
            this.dialogUi = dialogUi;
        }

        public void setMessageUi(MessageUiBean messageUi) {
            this.messageUi = messageUi;
        }

        public void setPackageUi(PackageUiBean packageUi) {
            this.packageUi = packageUi;
        }

        public void setPropUi(PropUiBean propUi) {
            this.propUi = propUi;
        }

        public void setToastUi(ToastUiBean toastUi) {
            this.toastUi = toastUi;
        }

        /**
         * Groups four dialog beans reached as getCommonUi().getDialogUi(); each may be null on its
         * own.
         */
        public static class DialogUiBean implements Serializable {
            private ActivityPushDialogUiBean activityPushDialogUi;
            private String desc;
            private LoadingDialogUiBean loadingDialogUi;
            private ProgressDialogUiBean progressDialogUi;
            private TipDialogUiBean tipDialogUi;

            public ActivityPushDialogUiBean getActivityPushDialogUi() {
                return activityPushDialogUi;
            }

            public String getDesc() {
                return desc;
            }

            public LoadingDialogUiBean getLoadingDialogUi() {
                return loadingDialogUi;
            }

            public ProgressDialogUiBean getProgressDialogUi() {
                return progressDialogUi;
            }

            public TipDialogUiBean getTipDialogUi() {
                return tipDialogUi;
            }

            public void setActivityPushDialogUi(ActivityPushDialogUiBean activityPushDialogUi) {
                this.activityPushDialogUi = activityPushDialogUi;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setLoadingDialogUi(LoadingDialogUiBean loadingDialogUi) {
                this.loadingDialogUi = loadingDialogUi;
            }

            public void setProgressDialogUi(ProgressDialogUiBean progressDialogUi) {
                this.progressDialogUi = progressDialogUi;
            }

            public void setTipDialogUi(TipDialogUiBean tipDialogUi) {
                this.tipDialogUi = tipDialogUi;
            }

            /**
             * Holds a background, an icon, a desc and one text style.
             */
            public static class TipDialogUiBean implements Serializable {
                private String bacPath;
                private String desc;
                private String iconPath;
                private TextBeanX text;

                public String getBacPath() {
                    return bacPath;
                }

                public String getDesc() {
                    return desc;
                }

                public String getIconPath() {
                    return iconPath;
                }

                public TextBeanX getText() {
                    return text;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setIconPath(String iconPath) {
                    this.iconPath = iconPath;
                }

                public void setText(TextBeanX text) {
                    this.text = text;
                }

                /**
                 * Same fields as TextBean under SkipConfirmDialogUiBean, but a separate type.
                 */
                public static class TextBeanX implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Holds a background, a desc and one further path; no nested beans.
             */
            public static class LoadingDialogUiBean implements Serializable {
                private String bacPath;
                private String desc;
                private String loaingLottieIconPath;

                public String getBacPath() {
                    return bacPath;
                }

                public String getDesc() {
                    return desc;
                }

                public String getLoaingLottieIconPath() {
                    return loaingLottieIconPath;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setLoaingLottieIconPath(String loaingLottieIconPath) {
                    this.loaingLottieIconPath = loaingLottieIconPath;
                }
            }

            /**
             * progressBacColor is a single String while progressFrontColor is a bean with start
             * and end colors, so front and back colors are read through different shapes; this
             * class does not blend the two end colors.
             */
            public static class ProgressDialogUiBean implements Serializable {
                private String bacPath;
                private String cancelIconPath;
                private String desc;
                private PercentTextBean percentText;
                private String progressBacColor;
                private ProgressFrontColorBean progressFrontColor;

                public String getBacPath() {
                    return bacPath;
                }

                public String getCancelIconPath() {
                    return cancelIconPath;
                }

                public String getDesc() {
                    return desc;
                }

                public PercentTextBean getPercentText() {
                    return percentText;
                }

                public String getProgressBacColor() {
                    return progressBacColor;
                }

                public ProgressFrontColorBean getProgressFrontColor() {
                    return progressFrontColor;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setCancelIconPath(String cancelIconPath) {
                    this.cancelIconPath = cancelIconPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setPercentText(PercentTextBean percentText) {
                    this.percentText = percentText;
                }

                public void setProgressBacColor(String progressBacColor) {
                    this.progressBacColor = progressBacColor;
                }

                public void setProgressFrontColor(ProgressFrontColorBean progressFrontColor) {
                    this.progressFrontColor = progressFrontColor;
                }

                /**
                 * Style for the percentage text.
                 */
                public static class PercentTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Stores two color Strings as given; nothing here computes colors between them or
                 * checks their format.
                 */
                public static class ProgressFrontColorBean implements Serializable {
                    private String endColor;
                    private String startColor;

                    public String getEndColor() {
                        return endColor;
                    }

                    public String getStartColor() {
                        return startColor;
                    }

                    public void setEndColor(String endColor) {
                        this.endColor = endColor;
                    }

                    public void setStartColor(String startColor) {
                        this.startColor = startColor;
                    }
                }
            }

            /**
             * Holds a background, a button icon, a push icon, a desc and two style beans, the
             * title style and the content style.
             */
            public static class ActivityPushDialogUiBean implements Serializable {
                private String bacPath;
                private String btnIconPath;
                private ContentTextBean contentText;
                private String desc;
                private String pushIconPath;
                private TitleTextBeanXX titleText;

                public String getBacPath() {
                    return bacPath;
                }

                public String getBtnIconPath() {
                    return btnIconPath;
                }

                public ContentTextBean getContentText() {
                    return contentText;
                }

                public String getDesc() {
                    return desc;
                }

                public String getPushIconPath() {
                    return pushIconPath;
                }

                public TitleTextBeanXX getTitleText() {
                    return titleText;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setBtnIconPath(String btnIconPath) {
                    this.btnIconPath = btnIconPath;
                }

                public void setContentText(ContentTextBean contentText) {
                    this.contentText = contentText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setPushIconPath(String pushIconPath) {
                    this.pushIconPath = pushIconPath;
                }

                public void setTitleText(TitleTextBeanXX titleText) {
                    this.titleText = titleText;
                }

                /**
                 * Title style for the push dialog; one of several numbered title types with the
                 * same two fields.
                 */
                public static class TitleTextBeanXX implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Content style for the push dialog, separate from its title style.
                 */
                public static class ContentTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }

        /**
         * Reached as getCommonUi().getToastUi(). Holds a background, a score icon, a desc and two
         * style beans.
         */
        public static class ToastUiBean implements Serializable {
            private String bacPath;
            private String desc;
            private DescTextBeanXX descText;
            private String scoreIconPath;
            private UserNameTextBean userNameText;

            public String getBacPath() {
                return bacPath;
            }

            public String getDesc() {
                return desc;
            }

            public DescTextBeanXX getDescText() {
                return descText;
            }

            public String getScoreIconPath() {
                return scoreIconPath;
            }

            public UserNameTextBean getUserNameText() {
                return userNameText;
            }

            public void setBacPath(String bacPath) {
                this.bacPath = bacPath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setDescText(DescTextBeanXX descText) {
                this.descText = descText;
            }

            public void setScoreIconPath(String scoreIconPath) {
                this.scoreIconPath = scoreIconPath;
            }

            public void setUserNameText(UserNameTextBean userNameText) {
                this.userNameText = userNameText;
            }

            /**
             * Style for the user name in a toast.
             */
            public static class UserNameTextBean implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Description style for a toast; same fields as DescTextBeanX and DescTextBeanXXX, but
             * distinct.
             */
            public static class DescTextBeanXX implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Message and package icons each come in a normal and a selected path, while help has only
         * a normal path, so no getter here returns a selected help icon.
         */
        public static class BottomBarUiBean implements Serializable {
            private String bacPath;
            private String desc;
            private String helpNormalIconPath;
            private String messageNormalIconPath;
            private String messageSelectIconPath;
            private String newMessageIconPath;
            private String packageNormalIconPath;
            private String packageSelectIconPath;

            public String getBacPath() {
                return bacPath;
            }

            public String getDesc() {
                return desc;
            }

            public String getHelpNormalIconPath() {
                return helpNormalIconPath;
            }

            public String getMessageNormalIconPath() {
                return messageNormalIconPath;
            }

            public String getMessageSelectIconPath() {
                return messageSelectIconPath;
            }

            public String getNewMessageIconPath() {
                return newMessageIconPath;
            }

            public String getPackageNormalIconPath() {
                return packageNormalIconPath;
            }

            public String getPackageSelectIconPath() {
                return packageSelectIconPath;
            }

            public void setBacPath(String bacPath) {
                this.bacPath = bacPath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setHelpNormalIconPath(String helpNormalIconPath) {
                this.helpNormalIconPath = helpNormalIconPath;
            }

            public void setMessageNormalIconPath(String messageNormalIconPath) {
                this.messageNormalIconPath = messageNormalIconPath;
            }

            public void setMessageSelectIconPath(String messageSelectIconPath) {
                this.messageSelectIconPath = messageSelectIconPath;
            }

            public void setNewMessageIconPath(String newMessageIconPath) {
                this.newMessageIconPath = newMessageIconPath;
            }

            public void setPackageNormalIconPath(String packageNormalIconPath) {
                this.packageNormalIconPath = packageNormalIconPath;
            }

            public void setPackageSelectIconPath(String packageSelectIconPath) {
                this.packageSelectIconPath = packageSelectIconPath;
            }
        }

        /**
         * Reached as getCommonUi().getPackageUi(). Holds background, close and desc Strings plus
         * five nested beans, two of them holding state image pairs and three of them text styles.
         */
        public static class PackageUiBean implements Serializable {
            private String bacPath;
            private String closeIconPath;
            private String desc;
            private ExchangeTypeBean exchangeType;
            private NameTextBeanX nameText;
            private NumTextBean numText;
            private PropPressTypeBean propPressType;
            private TitleTextBeanXXX titleText;

            public String getBacPath() {
                return bacPath;
            }

            public String getCloseIconPath() {
                return closeIconPath;
            }

            public String getDesc() {
                return desc;
            }

            public ExchangeTypeBean getExchangeType() {
                return exchangeType;
            }

            public NameTextBeanX getNameText() {
                return nameText;
            }

            public NumTextBean getNumText() {
                return numText;
            }

            public PropPressTypeBean getPropPressType() {
                return propPressType;
            }

            public TitleTextBeanXXX getTitleText() {
                return titleText;
            }

            public void setBacPath(String bacPath) {
                this.bacPath = bacPath;
            }

            public void setCloseIconPath(String closeIconPath) {
                this.closeIconPath = closeIconPath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setExchangeType(ExchangeTypeBean exchangeType) {
                this.exchangeType = exchangeType;
            }

            public void setNameText(NameTextBeanX nameText) {
                this.nameText = nameText;
            }

            public void setNumText(NumTextBean numText) {
                this.numText = numText;
            }

            public void setPropPressType(PropPressTypeBean propPressType) {
                this.propPressType = propPressType;
            }

            public void setTitleText(TitleTextBeanXXX titleText) {
                this.titleText = titleText;
            }

            /**
             * Title style for the package screen.
             */
            public static class TitleTextBeanXXX implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Holds one path per press state; nothing here switches between them.
             */
            public static class PropPressTypeBean implements Serializable {
                private String clickedImagePath;
                private String normalImagePath;

                public String getClickedImagePath() {
                    return clickedImagePath;
                }

                public String getNormalImagePath() {
                    return normalImagePath;
                }

                public void setClickedImagePath(String clickedImagePath) {
                    this.clickedImagePath = clickedImagePath;
                }

                public void setNormalImagePath(String normalImagePath) {
                    this.normalImagePath = normalImagePath;
                }
            }

            /**
             * Holds one path per exchange state; the choice between them is not made in this
             * class.
             */
            public static class ExchangeTypeBean implements Serializable {
                private String canExchangeImagePath;
                private String canNotExchangeImagePath;

                public String getCanExchangeImagePath() {
                    return canExchangeImagePath;
                }

                public String getCanNotExchangeImagePath() {
                    return canNotExchangeImagePath;
                }

                public void setCanExchangeImagePath(String canExchangeImagePath) {
                    this.canExchangeImagePath = canExchangeImagePath;
                }

                public void setCanNotExchangeImagePath(String canNotExchangeImagePath) {
                    this.canNotExchangeImagePath = canNotExchangeImagePath;
                }
            }

            /**
             * Style for the item count text.
             */
            public static class NumTextBean implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Same fields as NameTextBean under TaskTitleUiBean but a separate type.
             */
            public static class NameTextBeanX implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Reached as getCommonUi().getMessageUi(). Holds background, exit and desc paths plus a
         * title style and a message card bean.
         */
        public static class MessageUiBean implements Serializable {
            private String bacPath;
            private String desc;
            private String exitIconPath;
            private MessageCardBean messageCard;
            private TitleTextBeanXXXX titleText;

            public String getBacPath() {
                return bacPath;
            }

            public String getDesc() {
                return desc;
            }

            public String getExitIconPath() {
                return exitIconPath;
            }

            public MessageCardBean getMessageCard() {
                return messageCard;
            }

            public TitleTextBeanXXXX getTitleText() {
                return titleText;
            }

            public void setBacPath(String bacPath) {
                this.bacPath = bacPath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setExitIconPath(String exitIconPath) {
                this.exitIconPath = exitIconPath;
            }

            public void setMessageCard(MessageCardBean messageCard) {
                this.messageCard = messageCard;
            }

            public void setTitleText(TitleTextBeanXXXX titleText) {
                this.titleText = titleText;
            }

            /**
             * Title style for the message screen.
             */
            public static class TitleTextBeanXXXX implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Holds one background path and three style beans, for the title, the content and the
             * date, each null until set.
             */
            public static class MessageCardBean implements Serializable {
                private String cardBacPath;
                private CardContentBean cardContent;
                private CardDateBean cardDate;
                private CardTitleBean cardTitle;

                public String getCardBacPath() {
                    return cardBacPath;
                }

                public CardContentBean getCardContent() {
                    return cardContent;
                }

                public CardDateBean getCardDate() {
                    return cardDate;
                }

                public CardTitleBean getCardTitle() {
                    return cardTitle;
                }

                public void setCardBacPath(String cardBacPath) {
                    this.cardBacPath = cardBacPath;
                }

                public void setCardContent(CardContentBean cardContent) {
                    this.cardContent = cardContent;
                }

                public void setCardDate(CardDateBean cardDate) {
                    this.cardDate = cardDate;
                }

                public void setCardTitle(CardTitleBean cardTitle) {
                    this.cardTitle = cardTitle;
                }

                /**
                 * Style for the message card title.
                 */
                public static class CardTitleBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Style for the message card content.
                 */
                public static class CardContentBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Style for the message card date; same fields as the other two card styles but
                 * its own type.
                 */
                public static class CardDateBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }

        /**
         * Holds up and down icon paths, two text backgrounds and two styles; each text has its own
         * background path, so the person text and talk text can differ.
         */
        public static class AsideUiBean implements Serializable {
            private String desc;
            private String downIconPath;
            private PersonTextBean personText;
            private String personTextBacPath;
            private TalkTextBean talkText;
            private String talkTextBacPath;
            private String upIconPath;

            public String getDesc() {
                return desc;
            }

            public String getDownIconPath() {
                return downIconPath;
            }

            public PersonTextBean getPersonText() {
                return personText;
            }

            public String getPersonTextBacPath() {
                return personTextBacPath;
            }

            public TalkTextBean getTalkText() {
                return talkText;
            }

            public String getTalkTextBacPath() {
                return talkTextBacPath;
            }

            public String getUpIconPath() {
                return upIconPath;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setDownIconPath(String downIconPath) {
                this.downIconPath = downIconPath;
            }

            public void setPersonText(PersonTextBean personText) {
                this.personText = personText;
            }

            public void setPersonTextBacPath(String personTextBacPath) {
                this.personTextBacPath = personTextBacPath;
            }

            public void setTalkText(TalkTextBean talkText) {
                this.talkText = talkText;
            }

            public void setTalkTextBacPath(String talkTextBacPath) {
                this.talkTextBacPath = talkTextBacPath;
            }

            public void setUpIconPath(String upIconPath) {
                this.upIconPath = upIconPath;
            }

            /**
             * Style for the person text.
             */
            public static class PersonTextBean implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Style for the talk text.
             */
            public static class TalkTextBean implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Holds a desc and two nested beans, each null until set.
         */
        public static class PropUiBean implements Serializable {
            private String desc;
            private GetPropUiBean getPropUi;
            private PropDialogUiBean propDialogUi;

            public String getDesc() {
                return desc;
            }

            /**
             * The field is named getPropUi, so java.beans derives the property getPropUi and the
             * getter name repeats the get prefix.
             */
            public GetPropUiBean getGetPropUi() {
                return getPropUi;
            }

            public PropDialogUiBean getPropDialogUi() {
                return propDialogUi;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setGetPropUi(GetPropUiBean getPropUi) {
                this.getPropUi = getPropUi;
            }

            public void setPropDialogUi(PropDialogUiBean propDialogUi) {
                this.propDialogUi = propDialogUi;
            }

            /**
             * Reached as getCommonUi().getPropUi().getGetPropUi(). Holds seven path Strings, a
             * desc and three styles; propNumber is typed PropNumberTextBean, so its getter returns
             * a style object rather than a number.
             */
            public static class GetPropUiBean implements Serializable {
                private String bacResourceImagePath;
                private String continueImagePath;
                private ContinueTextBean continueText;
                private String deductPropBacPath;
                private String desc;
                private String equipBacSmallPath;
                private String openEquipImagePath;
                private PropNumberTextBean propNumber;
                private String rotateResourceImagePath;
                private TitleTextBeanXXXXX titleText;

                public String getBacResourceImagePath() {
                    return bacResourceImagePath;
                }

                public String getContinueImagePath() {
                    return continueImagePath;
                }

                public ContinueTextBean getContinueText() {
                    return continueText;
                }

                public String getDeductPropBacPath() {
                    return deductPropBacPath;
                }

                public String getDesc() {
                    return desc;
                }

                public String getEquipBacSmallPath() {
                    return equipBacSmallPath;
                }

                public String getOpenEquipImagePath() {
                    return openEquipImagePath;
                }

                public PropNumberTextBean getPropNumber() {
                    return propNumber;
                }

                public String getRotateResourceImagePath() {
                    return rotateResourceImagePath;
                }

                public TitleTextBeanXXXXX getTitleText() {
                    return titleText;
                }

                public void setBacResourceImagePath(String bacResourceImagePath) {
                    this.bacResourceImagePath = bacResourceImagePath;
                }

                public void setContinueImagePath(String continueImagePath) {
                    this.continueImagePath = continueImagePath;
                }

                public void setContinueText(ContinueTextBean continueText) {
                    this.continueText = continueText;
                }

                public void setDeductPropBacPath(String deductPropBacPath) {
                    this.deductPropBacPath = deductPropBacPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setEquipBacSmallPath(String equipBacSmallPath) {
                    this.equipBacSmallPath = equipBacSmallPath;
                }

                public void setOpenEquipImagePath(String openEquipImagePath) {
                    this.openEquipImagePath = openEquipImagePath;
                }

                public void setPropNumber(PropNumberTextBean propNumber) {
                    this.propNumber = propNumber;
                }

                public void setRotateResourceImagePath(String rotateResourceImagePath) {
                    this.rotateResourceImagePath = rotateResourceImagePath;
                }

                public void setTitleText(TitleTextBeanXXXXX titleText) {
                    this.titleText = titleText;
                }

                /**
                 * Style for the prop number text.
                 */
                public static class PropNumberTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Title style for the get-prop screen.
                 */
                public static class TitleTextBeanXXXXX implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Style for the continue text, kept separate from continueImagePath on the
                 * enclosing bean.
                 */
                public static class ContinueTextBean implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }

            /**
             * Holds background, close, exchange and place paths plus two styles; normal and scroll
             * backgrounds, large and small close icons, and the exchange and exchanged paths are
             * separate pairs, none derived from another.
             */
            public static class PropDialogUiBean implements Serializable {
                private String bacNormalResourceImagePath;
                private String bacScrollResourceImagePath;
                private String closeLargePath;
                private String closeSmallPath;
                private String desc;
                private DescTextBeanXXX descText;
                private String exchangePath;
                private String exchangedPath;
                private String placePictureImagePath;
                private String placeVideoImagePath;
                private TitleTextBeanXXXXXX titleText;
                /**
                 * This field and the two below have getters but no setters, so outside code can
                 * read them but can't assign them through a method; Java deserialization still
                 * restores them from the stream.
                 */
                private String srbbOneBthPath;
                private String srbbBtnPath;
                private String picFdPath;

                public String getSrbbOneBthPath() {
                    return srbbOneBthPath;
                }

                public String getSrbbBtnPath() {
                    return srbbBtnPath;
                }

                public String getPicFdPath() {
                    return picFdPath;
                }

                public String getBacNormalResourceImagePath() {
                    return bacNormalResourceImagePath;
                }

                public String getBacScrollResourceImagePath() {
                    return bacScrollResourceImagePath;
                }

                public String getCloseLargePath() {
                    return closeLargePath;
                }

                public String getCloseSmallPath() {
                    return closeSmallPath;
                }

                public String getDesc() {
                    return desc;
                }

                public DescTextBeanXXX getDescText() {
                    return descText;
                }

                public String getExchangePath() {
                    return exchangePath;
                }

                public String getExchangedPath() {
                    return exchangedPath;
                }

                public String getPlacePictureImagePath() {
                    return placePictureImagePath;
                }

                public String getPlaceVideoImagePath() {
                    return placeVideoImagePath;
                }

                public TitleTextBeanXXXXXX getTitleText() {
                    return titleText;
                }

                public void setBacNormalResourceImagePath(String bacNormalResourceImagePath) {
                    this.bacNormalResourceImagePath = bacNormalResourceImagePath;
                }

                public void setBacScrollResourceImagePath(String bacScrollResourceImagePath) {
                    this.bacScrollResourceImagePath = bacScrollResourceImagePath;
                }

                public void setCloseLargePath(String closeLargePath) {
                    this.closeLargePath = closeLargePath;
                }

                public void setCloseSmallPath(String closeSmallPath) {
                    this.closeSmallPath = closeSmallPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setDescText(DescTextBeanXXX descText) {
                    this.descText = descText;
                }

                public void setExchangePath(String exchangePath) {
                    this.exchangePath = exchangePath;
                }

                public void setExchangedPath(String exchangedPath) {
                    this.exchangedPath = exchangedPath;
                }

                public void setPlacePictureImagePath(String placePictureImagePath) {
                    this.placePictureImagePath = placePictureImagePath;
                }

                public void setPlaceVideoImagePath(String placeVideoImagePath) {
                    this.placeVideoImagePath = placeVideoImagePath;
                }

                public void setTitleText(TitleTextBeanXXXXXX titleText) {
                    this.titleText = titleText;
                }

                /**
                 * Title style for the prop dialog.
                 */
                public static class TitleTextBeanXXXXXX implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }

                /**
                 * Description style for the prop dialog.
                 */
                public static class DescTextBeanXXX implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }
    }

    /**
     * Reached as skin.getGameOverUi(). Holds a background, a desc and three sub-beans; each
     * sub-bean declares its own TitleText type, so there are four different TitleText classes
     * under this branch.
     */
    public static class GameOverUiBean implements Serializable {
        private String bacPath;
        private String desc;
        private ReviewVideoPageUi reviewVideoPageUi;
        private ShareUi shareUi;
        private SummaryPage summaryPage;

        public String getBacPath() {
            return bacPath;
        }

        public String getDesc() {
            return desc;
        }

        public ReviewVideoPageUi getReviewVideoPageUi() {
            return reviewVideoPageUi;
        }

        public ShareUi getShareUi() {
            return shareUi;
        }

        public SummaryPage getSummaryPage() {
            return summaryPage;
        }

        public void setBacPath(String bacPath) {
            this.bacPath = bacPath;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setReviewVideoPageUi(ReviewVideoPageUi reviewVideoPageUi) {
            this.reviewVideoPageUi = reviewVideoPageUi;
        }

        public void setShareUi(ShareUi shareUi) {
            this.shareUi = shareUi;
        }

        public void setSummaryPage(SummaryPage summaryPage) {
            this.summaryPage = summaryPage;
        }

        /**
         * Fifteen of its fields share the type SummaryPage.TitleText, so one style object can be
         * set into several fields; they then share it, and a change through getUserNameText() also
         * shows through getTeamNameText() if both were given the same instance.
         */
        public static class SummaryPage implements Serializable {
            private TitleText activityAlbumTitleText;
            private String bacPath;
            private String backIcon;
            private String badgeBac;
            private TitleText badgeConditionNameText;
            private TitleText badgeConditionNumberText;
            private TitleText badgeNameText;
            private String certificateBac;
            private String certificateDownLoadIcon;
            private TitleText certificateText;
            private TitleText certificateTitleText;
            private String completeBac;
            private TitleText completeTimeText;
            private String completeTimeTextBac;
            private String desc;
            private String guiji;
            private String guijiBac;
            private String guijiBtnIcon;
            private String guijiPicVideoBac;
            private String modifyXtgRecordImagePath;
            private String rankBac;
            private String rankDetail;
            private String rankIcon;
            private TitleText rankNumText;
            private TitleText rankTitleText;
            private String reviewIcon;
            private String scoreBac;
            private String scoreDetail;
            private String scoreIcon;
            private String scoreLongBac;
            private TitleText scoreNumText;
            private TitleText scoreTitleText;
            private String shareIcon;
            private String shareTipsCompletedVideo;
            private String shareTipsUnCompletedVideo;
            private TitleText teamNameText;
            private TitleText titleText;
            private String tripLocationSmallIcon;
            private TitleText tripLocationTaskText;
            private String tripTaskSmallIcon;
            private String tripTitleSmallIcon;
            private TitleText userNameText;

            public TitleText getActivityAlbumTitleText() {
                return activityAlbumTitleText;
            }

            public String getBacPath() {
                return bacPath;
            }

            public String getBackIcon() {
                return backIcon;
            }

            public String getBadgeBac() {
                return badgeBac;
            }

            public TitleText getBadgeConditionNameText() {
                return badgeConditionNameText;
            }

            public TitleText getBadgeConditionNumberText() {
                return badgeConditionNumberText;
            }

            public TitleText getBadgeNameText() {
                return badgeNameText;
            }

            public String getCertificateBac() {
                return certificateBac;
            }

            public String getCertificateDownLoadIcon() {
                return certificateDownLoadIcon;
            }

            public TitleText getCertificateText() {
                return certificateText;
            }

            public TitleText getCertificateTitleText() {
                return certificateTitleText;
            }

            public String getCompleteBac() {
                return completeBac;
            }

            public TitleText getCompleteTimeText() {
                return completeTimeText;
            }

            public String getCompleteTimeTextBac() {
                return completeTimeTextBac;
            }

            public String getDesc() {
                return desc;
            }

            public String getGuiji() {
                return guiji;
            }

            public String getGuijiBac() {
                return guijiBac;
            }

            public String getGuijiBtnIcon() {
                return guijiBtnIcon;
            }

            public String getGuijiPicVideoBac() {
                return guijiPicVideoBac;
            }

            public String getModifyXtgRecordImagePath() {
                return modifyXtgRecordImagePath;
            }

            public String getRankBac() {
                return rankBac;
            }

            public String getRankDetail() {
                return rankDetail;
            }

            public String getRankIcon() {
                return rankIcon;
            }

            public TitleText getRankNumText() {
                return rankNumText;
            }

            public TitleText getRankTitleText() {
                return rankTitleText;
            }

            public String getReviewIcon() {
                return reviewIcon;
            }

            public String getScoreBac() {
                return scoreBac;
            }

            public String getScoreDetail() {
                return scoreDetail;
            }

            public String getScoreIcon() {
                return scoreIcon;
            }

            public String getScoreLongBac() {
                return scoreLongBac;
            }

            public TitleText getScoreNumText() {
                return scoreNumText;
            }

            public TitleText getScoreTitleText() {
                return scoreTitleText;
            }

            public String getShareIcon() {
                return shareIcon;
            }

            public String getShareTipsCompletedVideo() {
                return shareTipsCompletedVideo;
            }

            public String getShareTipsUnCompletedVideo() {
                return shareTipsUnCompletedVideo;
            }

            public TitleText getTeamNameText() {
                return teamNameText;
            }

            public TitleText getTitleText() {
                return titleText;
            }

            public String getTripLocationSmallIcon() {
                return tripLocationSmallIcon;
            }

            public TitleText getTripLocationTaskText() {
                return tripLocationTaskText;
            }

            public String getTripTaskSmallIcon() {
                return tripTaskSmallIcon;
            }

            public String getTripTitleSmallIcon() {
                return tripTitleSmallIcon;
            }

            public TitleText getUserNameText() {
                return userNameText;
            }

            public void setActivityAlbumTitleText(TitleText activityAlbumTitleText) {
                this.activityAlbumTitleText = activityAlbumTitleText;
            }

            public void setBacPath(String bacPath) {
                this.bacPath = bacPath;
            }

            public void setBackIcon(String backIcon) {
                this.backIcon = backIcon;
            }

            public void setBadgeBac(String badgeBac) {
                this.badgeBac = badgeBac;
            }

            public void setBadgeConditionNameText(TitleText badgeConditionNameText) {
                this.badgeConditionNameText = badgeConditionNameText;
            }

            public void setBadgeConditionNumberText(TitleText badgeConditionNumberText) {
                this.badgeConditionNumberText = badgeConditionNumberText;
            }

            public void setBadgeNameText(TitleText badgeNameText) {
                this.badgeNameText = badgeNameText;
            }

            public void setCertificateBac(String certificateBac) {
                this.certificateBac = certificateBac;
            }

            public void setCertificateDownLoadIcon(String certificateDownLoadIcon) {
                this.certificateDownLoadIcon = certificateDownLoadIcon;
            }

            public void setCertificateText(TitleText certificateText) {
                this.certificateText = certificateText;
            }

            public void setCertificateTitleText(TitleText certificateTitleText) {
                this.certificateTitleText = certificateTitleText;
            }

            public void setCompleteBac(String completeBac) {
                this.completeBac = completeBac;
            }

            public void setCompleteTimeText(TitleText completeTimeText) {
                this.completeTimeText = completeTimeText;
            }

            public void setCompleteTimeTextBac(String completeTimeTextBac) {
                this.completeTimeTextBac = completeTimeTextBac;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setGuiji(String guiji) {
                this.guiji = guiji;
            }

            public void setGuijiBac(String guijiBac) {
                this.guijiBac = guijiBac;
            }

            public void setGuijiBtnIcon(String guijiBtnIcon) {
                this.guijiBtnIcon = guijiBtnIcon;
            }

            public void setGuijiPicVideoBac(String guijiPicVideoBac) {
                this.guijiPicVideoBac = guijiPicVideoBac;
            }

            public void setModifyXtgRecordImagePath(String modifyXtgRecordImagePath) {
                this.modifyXtgRecordImagePath = modifyXtgRecordImagePath;
            }

            public void setRankBac(String rankBac) {
                this.rankBac = rankBac;
            }

            public void setRankDetail(String rankDetail) {
                this.rankDetail = rankDetail;
            }

            public void setRankIcon(String rankIcon) {
                this.rankIcon = rankIcon;
            }

            public void setRankNumText(TitleText rankNumText) {
                this.rankNumText = rankNumText;
            }

            public void setRankTitleText(TitleText rankTitleText) {
                this.rankTitleText = rankTitleText;
            }

            public void setReviewIcon(String reviewIcon) {
                this.reviewIcon = reviewIcon;
            }

            public void setScoreBac(String scoreBac) {
                this.scoreBac = scoreBac;
            }

            public void setScoreDetail(String scoreDetail) {
                this.scoreDetail = scoreDetail;
            }

            public void setScoreIcon(String scoreIcon) {
                this.scoreIcon = scoreIcon;
            }

            public void setScoreLongBac(String scoreLongBac) {
                this.scoreLongBac = scoreLongBac;
            }

            public void setScoreNumText(TitleText scoreNumText) {
                this.scoreNumText = scoreNumText;
            }

            public void setScoreTitleText(TitleText scoreTitleText) {
                this.scoreTitleText = scoreTitleText;
            }

            public void setShareIcon(String shareIcon) {
                this.shareIcon = shareIcon;
            }

            public void setShareTipsCompletedVideo(String shareTipsCompletedVideo) {
                this.shareTipsCompletedVideo = shareTipsCompletedVideo;
            }

            public void setShareTipsUnCompletedVideo(String shareTipsUnCompletedVideo) {
                this.shareTipsUnCompletedVideo = shareTipsUnCompletedVideo;
            }

            public void setTeamNameText(TitleText teamNameText) {
                this.teamNameText = teamNameText;
            }

            public void setTitleText(TitleText titleText) {
                this.titleText = titleText;
            }

            public void setTripLocationSmallIcon(String tripLocationSmallIcon) {
                this.tripLocationSmallIcon = tripLocationSmallIcon;
            }

            public void setTripLocationTaskText(TitleText tripLocationTaskText) {
                this.tripLocationTaskText = tripLocationTaskText;
            }

            public void setTripTaskSmallIcon(String tripTaskSmallIcon) {
                this.tripTaskSmallIcon = tripTaskSmallIcon;
            }

            public void setTripTitleSmallIcon(String tripTitleSmallIcon) {
                this.tripTitleSmallIcon = tripTitleSmallIcon;
            }

            public void setUserNameText(TitleText userNameText) {
                this.userNameText = userNameText;
            }

            /**
             * Resolves as SkinBean.GameOverUiBean.SummaryPage.TitleText; it differs from the
             * TitleText types in ReviewVideoPageUi, ShareUi and PictureShareUi, so a value from
             * one can't be set on another's field.
             */
            public static class TitleText implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Reached as getGameOverUi().getReviewVideoPageUi(). Its nested beans use
         * ReviewVideoPageUi.TitleText for their styles, not SummaryPage's type of the same name.
         */
        public static class ReviewVideoPageUi implements Serializable {
            private BadgeUi badgeUi;
            private CertificateUi certificateUi;
            private String desc;
            private MapTrack mapTrack;
            private NpcUi npcUi;
            private RecordTipDialogUi recordTipDialogUi;
            private RecordTipNewDialogUi recordTipNewDialogUi;


            public BadgeUi getBadgeUi() {
                return badgeUi;
            }

            public CertificateUi getCertificateUi() {
                return certificateUi;
            }

            public String getDesc() {
                return desc;
            }

            public MapTrack getMapTrack() {
                return mapTrack;
            }

            public NpcUi getNpcUi() {
                return npcUi;
            }

            public RecordTipDialogUi getRecordTipDialogUi() {
                return recordTipDialogUi;
            }

            public RecordTipNewDialogUi getRecordTipNewDialogUi() {
                return recordTipNewDialogUi;
            }

            public void setBadgeUi(BadgeUi badgeUi) {
                this.badgeUi = badgeUi;
            }

            public void setCertificateUi(CertificateUi certificateUi) {
                this.certificateUi = certificateUi;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setMapTrack(MapTrack mapTrack) {
                this.mapTrack = mapTrack;
            }

            public void setNpcUi(NpcUi npcUi) {
                this.npcUi = npcUi;
            }

            public void setRecordTipDialogUi(RecordTipDialogUi recordTipDialogUi) {
                this.recordTipDialogUi = recordTipDialogUi;
            }

            /**
             * The parameter is named newDialogUi rather than the field name, which makes no
             * difference here because the field is still written through this.
             */
            public void setRecordTipNewDialogUi(RecordTipNewDialogUi newDialogUi) {
                this.recordTipNewDialogUi = newDialogUi;
            }

            /**
             * tripTitleText resolves to ReviewVideoPageUi.TitleText, the nearest enclosing
             * declaration of that name; the sport track is a separate bean, so a map track can
             * have track styling without a title or the reverse.
             */
            public static class MapTrack implements Serializable {
                private String backIcon;
                private String defaultIcon;
                private String desc;
                private String generateVideoIcon;
                private String recordingVideoIcon;
                private String skipIcon;
                private SportTrack sportTrack;
                private TitleText tripTitleText;
                private String videoOrPictureBac;

                public String getBackIcon() {
                    return backIcon;
                }

                public String getDefaultIcon() {
                    return defaultIcon;
                }

                public String getDesc() {
                    return desc;
                }

                public String getGenerateVideoIcon() {
                    return generateVideoIcon;
                }

                public String getRecordingVideoIcon() {
                    return recordingVideoIcon;
                }

                public String getSkipIcon() {
                    return skipIcon;
                }

                public SportTrack getSportTrack() {
                    return sportTrack;
                }

                public TitleText getTripTitleText() {
                    return tripTitleText;
                }

                public String getVideoOrPictureBac() {
                    return videoOrPictureBac;
                }

                public void setBackIcon(String backIcon) {
                    this.backIcon = backIcon;
                }

                public void setDefaultIcon(String defaultIcon) {
                    this.defaultIcon = defaultIcon;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setGenerateVideoIcon(String generateVideoIcon) {
                    this.generateVideoIcon = generateVideoIcon;
                }

                public void setRecordingVideoIcon(String recordingVideoIcon) {
                    this.recordingVideoIcon = recordingVideoIcon;
                }

                public void setSkipIcon(String skipIcon) {
                    this.skipIcon = skipIcon;
                }

                public void setSportTrack(SportTrack sportTrack) {
                    this.sportTrack = sportTrack;
                }

                public void setTripTitleText(TitleText tripTitleText) {
                    this.tripTitleText = tripTitleText;
                }

                public void setVideoOrPictureBac(String videoOrPictureBac) {
                    this.videoOrPictureBac = videoOrPictureBac;
                }

                /**
                 * lineWidth is a primitive int, unlike the Integer widths in StrokeBean and
                 * StrokeBeanX, so an unset width reads as 0 instead of null and can't be told
                 * apart from an explicit 0.
                 */
                public static class SportTrack implements Serializable {
                    private String desc;
                    private String lineColor;
                    private int lineWidth;

                    public String getDesc() {
                        return desc;
                    }

                    public String getLineColor() {
                        return lineColor;
                    }

                    public int getLineWidth() {
                        return lineWidth;
                    }

                    public void setDesc(String desc) {
                        this.desc = desc;
                    }

                    public void setLineColor(String lineColor) {
                        this.lineColor = lineColor;
                    }

                    public void setLineWidth(int lineWidth) {
                        this.lineWidth = lineWidth;
                    }
                }
            }

            /**
             * Holds background, cancel and sure button paths, a desc and one content style.
             */
            public static class RecordTipDialogUi implements Serializable {
                private String bacPath;
                private String cancelBtn;
                private TitleText contentText;
                private String desc;
                private String sureBtn;

                public String getBacPath() {
                    return bacPath;
                }

                public String getCancelBtn() {
                    return cancelBtn;
                }

                public TitleText getContentText() {
                    return contentText;
                }

                public String getDesc() {
                    return desc;
                }

                public String getSureBtn() {
                    return sureBtn;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setCancelBtn(String cancelBtn) {
                    this.cancelBtn = cancelBtn;
                }

                public void setContentText(TitleText contentText) {
                    this.contentText = contentText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setSureBtn(String sureBtn) {
                    this.sureBtn = sureBtn;
                }
            }

            /**
             * Carries the same three badge text fields as SummaryPage, but typed
             * ReviewVideoPageUi.TitleText, so SummaryPage's style objects can't be assigned here.
             */
            public static class BadgeUi implements Serializable {
                private TitleText badgeConditionNameText;
                private TitleText badgeConditionNumberText;
                private TitleText badgeNameText;
                private String desc;

                public TitleText getBadgeConditionNameText() {
                    return badgeConditionNameText;
                }

                public TitleText getBadgeConditionNumberText() {
                    return badgeConditionNumberText;
                }

                public TitleText getBadgeNameText() {
                    return badgeNameText;
                }

                public String getDesc() {
                    return desc;
                }

                public void setBadgeConditionNameText(TitleText badgeConditionNameText) {
                    this.badgeConditionNameText = badgeConditionNameText;
                }

                public void setBadgeConditionNumberText(TitleText badgeConditionNumberText) {
                    this.badgeConditionNumberText = badgeConditionNumberText;
                }

                public void setBadgeNameText(TitleText badgeNameText) {
                    this.badgeNameText = badgeNameText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }

            /**
             * Holds a name background and a speak background, each paired with its own text style,
             * so the name and speech areas are styled apart.
             */
            public static class NpcUi implements Serializable {
                private String desc;
                private String downArrowIcon;
                private String nameBac;
                private TitleText personNameText;
                private String previousPageIcon;
                private String speakBac;
                private TitleText speakText;

                public String getDesc() {
                    return desc;
                }

                public String getDownArrowIcon() {
                    return downArrowIcon;
                }

                public String getNameBac() {
                    return nameBac;
                }

                public TitleText getPersonNameText() {
                    return personNameText;
                }

                public String getPreviousPageIcon() {
                    return previousPageIcon;
                }

                public String getSpeakBac() {
                    return speakBac;
                }

                public TitleText getSpeakText() {
                    return speakText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setDownArrowIcon(String downArrowIcon) {
                    this.downArrowIcon = downArrowIcon;
                }

                public void setNameBac(String nameBac) {
                    this.nameBac = nameBac;
                }

                public void setPersonNameText(TitleText personNameText) {
                    this.personNameText = personNameText;
                }

                public void setPreviousPageIcon(String previousPageIcon) {
                    this.previousPageIcon = previousPageIcon;
                }

                public void setSpeakBac(String speakBac) {
                    this.speakBac = speakBac;
                }

                public void setSpeakText(TitleText speakText) {
                    this.speakText = speakText;
                }
            }

            /**
             * Holds a certificate background, one style and a desc, a subset of SummaryPage's
             * certificate fields typed with this page's TitleText.
             */
            public static class CertificateUi implements Serializable {
                private String certificateBac;
                private TitleText certificateText;
                private String desc;

                public String getCertificateBac() {
                    return certificateBac;
                }

                public TitleText getCertificateText() {
                    return certificateText;
                }

                public String getDesc() {
                    return desc;
                }

                public void setCertificateBac(String certificateBac) {
                    this.certificateBac = certificateBac;
                }

                public void setCertificateText(TitleText certificateText) {
                    this.certificateText = certificateText;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }
            }

            /**
             * Holds four values with short names; the descText style uses
             * ReviewVideoPageUi.TitleText.
             */
            public static class RecordTipNewDialogUi implements Serializable {
                private String bac;
                private String btn;
                private TitleText descText;
                private String icon;

                public String getBac() {
                    return bac;
                }

                public String getBtn() {
                    return btn;
                }

                public TitleText getDescText() {
                    return descText;
                }

                public String getIcon() {
                    return icon;
                }

                public void setBac(String bac) {
                    this.bac = bac;
                }

                public void setBtn(String btn) {
                    this.btn = btn;
                }

                public void setDescText(TitleText descText) {
                    this.descText = descText;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }
            }

            /**
             * The TitleText used by every nested bean of ReviewVideoPageUi.
             */
            public static class TitleText implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }
        }

        /**
         * Reached as getGameOverUi().getShareUi(). Holds upload assets, a style and two share
         * beans; uploadText uses ShareUi.TitleText.
         */
        public static class ShareUi implements Serializable {
            private String desc;
            private PictureShareUi pictureShareUi;
            private String uploadBac;
            private String uploadDismissIcon;
            private String uploadFailIcon;
            private String uploadLottie;
            private String uploadRecordIcon;
            private String uploadRetryIcon;
            private TitleText uploadText;
            private VideoShareUi videoShareUi;

            public String getDesc() {
                return desc;
            }

            public PictureShareUi getPictureShareUi() {
                return pictureShareUi;
            }

            public String getUploadBac() {
                return uploadBac;
            }

            public String getUploadDismissIcon() {
                return uploadDismissIcon;
            }

            public String getUploadFailIcon() {
                return uploadFailIcon;
            }

            public String getUploadLottie() {
                return uploadLottie;
            }

            public String getUploadRecordIcon() {
                return uploadRecordIcon;
            }

            public String getUploadRetryIcon() {
                return uploadRetryIcon;
            }

            public TitleText getUploadText() {
                return uploadText;
            }

            public VideoShareUi getVideoShareUi() {
                return videoShareUi;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setPictureShareUi(PictureShareUi pictureShareUi) {
                this.pictureShareUi = pictureShareUi;
            }

            public void setUploadBac(String uploadBac) {
                this.uploadBac = uploadBac;
            }

            public void setUploadDismissIcon(String uploadDismissIcon) {
                this.uploadDismissIcon = uploadDismissIcon;
            }

            public void setUploadFailIcon(String uploadFailIcon) {
                this.uploadFailIcon = uploadFailIcon;
            }

            public void setUploadLottie(String uploadLottie) {
                this.uploadLottie = uploadLottie;
            }

            public void setUploadRecordIcon(String uploadRecordIcon) {
                this.uploadRecordIcon = uploadRecordIcon;
            }

            public void setUploadRetryIcon(String uploadRetryIcon) {
                this.uploadRetryIcon = uploadRetryIcon;
            }

            public void setUploadText(TitleText uploadText) {
                this.uploadText = uploadText;
            }

            public void setVideoShareUi(VideoShareUi videoShareUi) {
                this.videoShareUi = videoShareUi;
            }

            /**
             * Used by ShareUi.uploadText; PictureShareUi declares its own TitleText, which shadows
             * this one inside that bean.
             */
            public static class TitleText implements Serializable {
                private String textColor;
                private String textType;

                public String getTextColor() {
                    return textColor;
                }

                public String getTextType() {
                    return textType;
                }

                public void setTextColor(String textColor) {
                    this.textColor = textColor;
                }

                public void setTextType(String textType) {
                    this.textType = textType;
                }
            }

            /**
             * Holds four Strings and no styles.
             */
            public static class VideoShareUi implements Serializable {
                private String desc;
                private String pictureIcon;
                private String playIconPath;
                private String videoChooseIcon;

                public String getDesc() {
                    return desc;
                }

                public String getPictureIcon() {
                    return pictureIcon;
                }

                public String getPlayIconPath() {
                    return playIconPath;
                }

                public String getVideoChooseIcon() {
                    return videoChooseIcon;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setPictureIcon(String pictureIcon) {
                    this.pictureIcon = pictureIcon;
                }

                public void setPlayIconPath(String playIconPath) {
                    this.playIconPath = playIconPath;
                }

                public void setVideoChooseIcon(String videoChooseIcon) {
                    this.videoChooseIcon = videoChooseIcon;
                }
            }

            /**
             * Every TitleText field here resolves to PictureShareUi.TitleText, the innermost
             * declaration, which shadows ShareUi.TitleText; passing a ShareUi.TitleText to
             * setDescText therefore fails to compile.
             */
            public static class PictureShareUi implements Serializable {


                private String bacPath;
                private String desc;
                private TitleText descText;
                private String fingerIcon;
                private TitleText longPressCompleteContentText;
                private TitleText longPressOCRText;
                private TitleText mftgText;
                private String pictureChooseIcon;
                /**
                 * A raw color String; no parsing or check is made, unlike nothing else here, which
                 * also stores colors as given.
                 */
                private String qrCodeBacColor;
                private String searchBac;
                private String searchIcon;
                private TitleText userNameText;
                private String videoIcon;

                public String getBacPath() {
                    return bacPath;
                }

                public String getDesc() {
                    return desc;
                }

                public TitleText getDescText() {
                    return descText;
                }

                public String getFingerIcon() {
                    return fingerIcon;
                }

                public TitleText getLongPressCompleteContentText() {
                    return longPressCompleteContentText;
                }

                public TitleText getLongPressOCRText() {
                    return longPressOCRText;
                }

                public TitleText getMftgText() {
                    return mftgText;
                }

                public String getPictureChooseIcon() {
                    return pictureChooseIcon;
                }

                public String getQrCodeBacColor() {
                    return qrCodeBacColor;
                }

                public String getSearchBac() {
                    return searchBac;
                }

                public String getSearchIcon() {
                    return searchIcon;
                }

                public TitleText getUserNameText() {
                    return userNameText;
                }

                public String getVideoIcon() {
                    return videoIcon;
                }

                public void setBacPath(String bacPath) {
                    this.bacPath = bacPath;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public void setDescText(TitleText descText) {
                    this.descText = descText;
                }

                public void setFingerIcon(String fingerIcon) {
                    this.fingerIcon = fingerIcon;
                }

                public void setLongPressCompleteContentText(TitleText longPressCompleteContentText) {
                    this.longPressCompleteContentText = longPressCompleteContentText;
                }

                public void setLongPressOCRText(TitleText longPressOCRText) {
                    this.longPressOCRText = longPressOCRText;
                }

                public void setMftgText(TitleText mftgText) {
                    this.mftgText = mftgText;
                }

                public void setPictureChooseIcon(String pictureChooseIcon) {
                    this.pictureChooseIcon = pictureChooseIcon;
                }

                public void setQrCodeBacColor(String qrCodeBacColor) {
                    this.qrCodeBacColor = qrCodeBacColor;
                }

                public void setSearchBac(String searchBac) {
                    this.searchBac = searchBac;
                }

                public void setSearchIcon(String searchIcon) {
                    this.searchIcon = searchIcon;
                }

                public void setUserNameText(TitleText userNameText) {
                    this.userNameText = userNameText;
                }

                public void setVideoIcon(String videoIcon) {
                    this.videoIcon = videoIcon;
                }

                /**
                 * Innermost TitleText; used only by the five style fields of PictureShareUi.
                 */
                public static class TitleText implements Serializable {
                    private String textColor;
                    private String textType;

                    public String getTextColor() {
                        return textColor;
                    }

                    public String getTextType() {
                        return textType;
                    }

                    public void setTextColor(String textColor) {
                        this.textColor = textColor;
                    }

                    public void setTextType(String textType) {
                        this.textType = textType;
                    }
                }
            }
        }
    }

    /**
     * Reached as skin.getRankUi(). Holds only a background path and a desc.
     */
    public static class RankUiBean implements Serializable {
        private String bacPath;
        private String desc;

        public String getBacPath() {
            return bacPath;
        }

        public String getDesc() {
            return desc;
        }

        public void setBacPath(String bacPath) {
            this.bacPath = bacPath;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Same two fields as RankUiBean but a separate type, so a rank bean can't be set as the team
     * record bean.
     */
    public static class TeamRecordUiBean implements Serializable {
        private String bacPath;
        private String desc;

        public String getBacPath() {
            return bacPath;
        }

        public String getDesc() {
            return desc;
        }

        public void setBacPath(String bacPath) {
            this.bacPath = bacPath;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
