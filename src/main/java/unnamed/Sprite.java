/*
 * Draws one sprite frame by piecing together rectangular regions ("parts") of an image, and plays
 * animations by mapping accumulated time to a frame id. SpriteData holds every table at a width
 * chosen by a type code (1 byte, 2 short, 3 int, plus a packed int layout for frame entries), so
 * each read first checks the code and then casts the array. The data and the image are either
 * given to the constructor or fetched lazily from ResourceCache by name on first use. The sprite
 * registers itself with ResourceCache when it is built and again after each lazy load. A typical
 * cycle is setAnimation, then advance or advanceScaled each tick to update frame, then draw, which
 * places every part from the frame's base point, the part's offset, the sprite transform and the
 * part transform.
 */
package unnamed;

public final
class Sprite {

    static {
        // The instance is discarded; only its construction matters here.
        new ObjectList((byte) 5, (byte) 5, 10);
    }

    // Resulting transform of a part: row is the sprite transform, column is the part's own transform.
    public static
    final byte[][] TRANSFORMS = {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {1, 0, 3, 2, 6, 7, 4, 5},
            {2, 3, 0, 1, 5, 4, 7, 6},
            {3, 2, 1, 0, 7, 6, 5, 4},
            {4, 5, 6, 7, 0, 1, 2, 3},
            {5, 4, 7, 6, 2, 3, 0, 1},
            {6, 7, 4, 5, 1, 0, 3, 2},
            {7, 6, 5, 4, 3, 2, 1, 0}
    };

    /**
     * Keys passed to ResourceCache.getFile when data or image is still null; both names also
     * appear in every error message so a failing resource can be identified.
     */
    private String dataName;
    private String imageName;

    // ATTRIBUTES

    // Transform applied to the sprite when it is rendered (row of TRANSFORMS).
    public byte transform = 0x00;
    // The frame to draw. -1 draws nothing.
    public int frame = -1;
    // Where the origin of the sprite will be rendered on screen.
    public Vector2 position = new Vector2(0, 0);
    // The animation being played. -1 means we don't use any animation.
    public int animation = -1;

    // The whole set of data that defines a sprite. Leave null to load it on demand by dataName.
    public SpriteData data;
    // The image for the sprite. Leave null to load it on demand by imageName.
    public ImageHolder image;

    // The animation loops or not. animation must be != -1 to use this.
    private boolean looping = true;
    // The elapsed time for this animation.
    private long elapsed = 0;
    /**
     * Set only by updateFrame, when a non-looping animation runs past its last frame; cleared by
     * setAnimation and read only through isFinished.
     */
    private boolean finished = false;

    /**
     * Fetches the SpriteData named by dataName and registers the sprite with ResourceCache again.
     * It must only be called while data is null, which is why every caller checks data first;
     * calling it with data already set throws.
     */
    private
    void loadSpriteData() {
        if (this.data == null) {
            this.data = (SpriteData) ResourceCache.getFile(this.dataName);
            // A missing resource fails here, at first use, rather than when the sprite is
            // constructed.
            if (this.data == null) {
                throw new RuntimeException("Sprite <" + this.dataName + ", " + this.imageName + "> data is null.");
            }

            ResourceCache.addSprite(this);
        } else {
            throw new RuntimeException("initSpriteData() invoke error.");
        }
    }

    /**
     * Starts animation id from time 0 and turns looping off. Because of that, setLooping must be
     * called after this method, not before, or looping is lost. The closing advance(0) loads the
     * data if needed and sets frame to the animation's first entry right away, so the next draw
     * shows it. With id -1 the frame is left unchanged.
     */
    public final
    void setAnimation(int id) {
        Sprite.this.animation = id;

        Sprite.this.looping = false;

        // Restart the animation to 0.
        Sprite.this.elapsed = 0;

        Sprite.this.finished = false;

        Sprite.this.advance(0);
    }

    /**
     * Looping stays on until the next setAnimation call turns it off again.
     */
    public final
    void setLooping() {
        Sprite.this.looping = true;
    }

    /**
     * A looping animation never reports finished, even if finished is still true from an earlier
     * non-looping run.
     */
    public final
    boolean isFinished() {
        if (Sprite.this.looping) {
            return false;
        } else {
            return Sprite.this.finished;
        }
    }

    /**
     * Advances the playing animation by the given time and updates the current frame.
     *
     * @param elapsed the time to add to the animation's elapsed time
     */
    public final
    void advance(long elapsed) {
        // Sets the current elapsed time value.
        Sprite.this.elapsed += elapsed;

        // Elapsed time keeps growing even with no animation, but the frame is untouched and no
        // data is loaded.
        if (Sprite.this.animation != -1) {
            if (Sprite.this.data == null) {
                this.loadSpriteData();
            }

            Sprite.this.updateFrame();
        }
    }

    /**
     * Advances the playing animation by the elapsed time scaled by the given percentage (100 is normal speed).
     */
    public final
    void advanceScaled(long elapsed, int scale) {
        // Sets the current elapsed time value.
        Sprite.this.elapsed += (elapsed * scale / 100);

        // The scaled delta is truncated by integer division, so the remainder is lost on every
        // call: elapsed 33 at scale 50 adds 1650 / 100 = 16, not 16.5.
        if (Sprite.this.animation != -1) {
            if (Sprite.this.data == null) {
                this.loadSpriteData();
            }

            Sprite.this.updateFrame();
        }
    }

    /**
     * Updates the current frame, according to the current elapsed time, and the animation's time interval.
     */
    private
    void updateFrame() {
        // Guard so updateFrame can be called without checking the animation; both callers already
        // check it.
        if (Sprite.this.animation == -1) {
            return;
        }

        int timeFrameInterval;

        // One interval per animation, so every frame of an animation lasts the same time.
        if (Sprite.this.data.animationsTimeFrameIntervalType == 1) {
            timeFrameInterval = ((byte[]) Sprite.this.data.animationsTimeFrameInterval)[Sprite.this.animation];
        } else if (Sprite.this.data.animationsTimeFrameIntervalType == 2) {
            timeFrameInterval = ((short[]) Sprite.this.data.animationsTimeFrameInterval)[Sprite.this.animation];
        } else if (Sprite.this.data.animationsTimeFrameIntervalType == 3) {
            timeFrameInterval = ((int[]) Sprite.this.data.animationsTimeFrameInterval)[Sprite.this.animation];
        } else {
            throw new RuntimeException(Sprite.this.dataName + ", " + "animationsTimeFrameIntervalType " + Sprite.this.data.animationsTimeFrameIntervalType + " not supported.");
        }

        // Time is turned into a position in the animation's frame list. With an interval of 100
        // and elapsed 250, frameIndex is 2.
        int frameIndex = (int) (Sprite.this.elapsed / timeFrameInterval);

        int framesCount;

        // The frame list's length is the number of frames in the animation.
        if (Sprite.this.data.animationsInfoType == 1) {
            framesCount = ((byte[][]) Sprite.this.data.animations)[Sprite.this.animation].length;
        } else if (Sprite.this.data.animationsInfoType == 2) {
            framesCount = ((short[][]) Sprite.this.data.animations)[Sprite.this.animation].length;
        } else if (Sprite.this.data.animationsInfoType == 3) {
            framesCount = ((int[][]) Sprite.this.data.animations)[Sprite.this.animation].length;
        } else {
            throw new RuntimeException(Sprite.this.dataName + ", " + "animationsInfoType " + Sprite.this.data.animationsInfoType + " not supported.");
        }

        // Past the last frame: wrap around when looping, otherwise stay on the last frame and mark as finished.
        if (frameIndex >= framesCount) {
            // For 5 frames and frameIndex 7, looping gives 7 % 5 = 2. Non-looping clamps to 4 and
            // sets finished, so the sprite holds its last frame.
            if (Sprite.this.looping) {
                frameIndex %= framesCount;
            } else {
                frameIndex = framesCount - 1;

                Sprite.this.finished = true;
            }
        }

        // The value stored in the list is a frame id into the frame tables, not the list position.
        // Draw and getFrameBounds use that id as their index.
        if (Sprite.this.data.animationsInfoType == 1) {
            Sprite.this.frame = ((byte[][]) Sprite.this.data.animations)[Sprite.this.animation][frameIndex];
        } else if (Sprite.this.data.animationsInfoType == 2) {
            Sprite.this.frame = ((short[][]) Sprite.this.data.animations)[Sprite.this.animation][frameIndex];
        } else if (Sprite.this.data.animationsInfoType == 3) {
            Sprite.this.frame = ((int[][]) Sprite.this.data.animations)[Sprite.this.animation][frameIndex];
        } else {
            throw new RuntimeException(Sprite.this.dataName + ", " + "animationsInfoType " + Sprite.this.data.animationsInfoType + " not supported.");
        }
    }

    /**
     * Lazy form: data and image stay null until the first advance, draw, getFrameBounds or
     * getTotalTime that needs them, so a bad name only fails at that point.
     */
    public
    Sprite(String dataName, String imageName) {
        this.dataName = dataName;
        this.imageName = imageName;

        ResourceCache.addSprite(Sprite.this);
    }

    /**
     * Eager form: both resources are supplied up front. The null checks run after the fields are
     * assigned, and the sprite is registered with ResourceCache only when both are present.
     */
    public
    Sprite(SpriteData data, ImageHolder image, String dataName, String imageName) {
        this.dataName = dataName;
        this.imageName = imageName;

        this.data = data;
        this.image = image;

        if (this.image == null) {
            throw new RuntimeException(dataName + ", " + "Sprite image is null.");
        }

        if (this.data == null) {
            throw new RuntimeException(dataName + ", " + "Sprite data is null.");
        }

        ResourceCache.addSprite(Sprite.this);
    }

    /**
     * Draws the current frame at position. Every part of the frame is drawn in order with
     * ClipGraphics.drawRegionSprite, so parts later in the list are drawn over earlier ones. Any
     * exception in the body is caught and replaced by a generic RuntimeException.
     */
    public final
    void draw(ClipGraphics g) {
        try {
            // A sprite with no frame returns before anything is loaded, so setting frame to -1
            // keeps it invisible without touching ResourceCache.
            if (Sprite.this.frame == -1) {
                return;
            }

            // The image is fetched before the data; each is loaded only if still null.
            if (Sprite.this.image == null) {
                this.loadImageData();
            }

            if (Sprite.this.data == null) {
                this.loadSpriteData();
            }

            int framePBX;

            // The frame's base point is the frame-local spot that lands on position; part offsets
            // are measured against it.
            if (Sprite.this.data.framesPointBaseXType == 1) {
                framePBX = ((byte[]) Sprite.this.data.framesPointBaseX)[Sprite.this.frame];
            } else if (Sprite.this.data.framesPointBaseXType == 2) {
                framePBX = ((short[]) Sprite.this.data.framesPointBaseX)[Sprite.this.frame];
            } else if (Sprite.this.data.framesPointBaseXType == 3) {
                framePBX = ((int[]) Sprite.this.data.framesPointBaseX)[Sprite.this.frame];
            } else {
                throw new RuntimeException(Sprite.this.dataName + ", " + "framesPointBaseXType " + Sprite.this.data.framesPointBaseXType + " not supported.");
            }

            int framePBY;

            if (Sprite.this.data.framesPointBaseYType == 1) {
                framePBY = ((byte[]) Sprite.this.data.framesPointBaseY)[Sprite.this.frame];
            } else if (Sprite.this.data.framesPointBaseYType == 2) {
                framePBY = ((short[]) Sprite.this.data.framesPointBaseY)[Sprite.this.frame];
            } else if (Sprite.this.data.framesPointBaseYType == 3) {
                framePBY = ((int[]) Sprite.this.data.framesPointBaseY)[Sprite.this.frame];
            } else {
                throw new RuntimeException(Sprite.this.dataName + ", " + "framesPointBaseYType " + Sprite.this.data.framesPointBaseYType + " not supported.");
            }

            byte[] byteInfo = null;
            short[] shortInfo = null;
            int[] intInfo = null;

            int framesICount;

            // Types 1 to 3 store four values per part (part id, transform, x, y) in one flat array
            // per frame. Type 4 packs a whole part into one int. Types 3 and 4 both cast to
            // int[][] and differ only in how the loop reads each entry.
            if (Sprite.this.data.framesInfoType == 1) {
                framesICount = (byteInfo = ((byte[][]) Sprite.this.data.framesInfo)[Sprite.this.frame]).length;
            } else if (Sprite.this.data.framesInfoType == 4) {
                framesICount = (intInfo = ((int[][]) Sprite.this.data.framesInfo)[Sprite.this.frame]).length;
            } else if (Sprite.this.data.framesInfoType == 2) {
                framesICount = (shortInfo = ((short[][]) Sprite.this.data.framesInfo)[Sprite.this.frame]).length;
            } else if (Sprite.this.data.framesInfoType == 3) {
                framesICount = (intInfo = ((int[][]) Sprite.this.data.framesInfo)[Sprite.this.frame]).length;
            } else {
                throw new RuntimeException(Sprite.this.dataName + ", " + "framesInfoType " + Sprite.this.data.framesInfoType + " not supported.");
            }

            int fi;
            int framesFInfoPart, framesFInfoTransform, framesFInfoX, framesFInfoY;
            int px, py, pw, ph;

            byte drawTransform;

            // Set by every branch of the transform dispatch below before it is used; a pair with
            // no branch throws instead.
            int rx = 0, ry = 0;

            // Each frame entry holds a part, its transform and its offset; the draw position depends on both transforms.
            for (fi = 0; fi < framesICount; ) {
                // Each branch advances fi by the number of array entries it reads (four for flat
                // types, one for packed), so the loop condition works for all layouts.
                if (Sprite.this.data.framesInfoType == 1) {
                    framesFInfoPart = byteInfo[fi++];
                    framesFInfoTransform = byteInfo[fi++];
                    framesFInfoX = byteInfo[fi++];
                    framesFInfoY = byteInfo[fi++];
                } else if (Sprite.this.data.framesInfoType == 4) {
                    // Bit layout: part in bits 22 to 31 (10 bits), transform in 18 to 21 (4 bits),
                    // x in 9 to 17 and y in 0 to 8 (9 bits each). For example (5 << 22) | (2 <<
                    // 18) | (10 << 9) | 3 decodes to part 5, transform 2, x 10, y 3. The fields
                    // are masked, so x and y here are 0 to 511 and never negative, unlike the
                    // signed flat layouts.
                    int framesFInfoXY = intInfo[fi++];

                    framesFInfoPart = ((framesFInfoXY >>> 22) & 0x3FF);// part
                    framesFInfoTransform = ((framesFInfoXY >>> 18) & 0x00F);// trans
                    framesFInfoX = ((framesFInfoXY >>> 9) & 0x1FF); // sx
                    framesFInfoY = (framesFInfoXY & 0x1FF);         // sy
                } else if (Sprite.this.data.framesInfoType == 2) {
                    framesFInfoPart = shortInfo[fi++];
                    framesFInfoTransform = shortInfo[fi++];
                    framesFInfoX = shortInfo[fi++];
                    framesFInfoY = shortInfo[fi++];
                } else if (Sprite.this.data.framesInfoType == 3) {
                    framesFInfoPart = intInfo[fi++];
                    framesFInfoTransform = intInfo[fi++];
                    framesFInfoX = intInfo[fi++];
                    framesFInfoY = intInfo[fi++];
                } else {
                    throw new RuntimeException(Sprite.this.dataName + ", " + "framesInfoType " + Sprite.this.data.framesInfoType + " not supported.");
                }

                // px and py are the part's top-left corner inside the image; pw and ph are its
                // size. All four are looked up by part id, each at its own width.
                if (Sprite.this.data.partsXType == 1) {
                    px = ((byte[]) Sprite.this.data.partsX)[framesFInfoPart];
                } else if (Sprite.this.data.partsXType == 2) {
                    px = ((short[]) Sprite.this.data.partsX)[framesFInfoPart];
                } else if (Sprite.this.data.partsXType == 3) {
                    px = ((int[]) Sprite.this.data.partsX)[framesFInfoPart];
                } else {
                    throw new RuntimeException(Sprite.this.dataName + ", " + "partsXType " + Sprite.this.data.partsXType + " not supported.");
                }

                if (Sprite.this.data.partsYType == 1) {
                    py = ((byte[]) Sprite.this.data.partsY)[framesFInfoPart];
                } else if (Sprite.this.data.partsYType == 2) {
                    py = ((short[]) Sprite.this.data.partsY)[framesFInfoPart];
                } else if (Sprite.this.data.partsYType == 3) {
                    py = ((int[]) Sprite.this.data.partsY)[framesFInfoPart];
                } else {
                    throw new RuntimeException(Sprite.this.dataName + ", " + "partsYType " + Sprite.this.data.partsYType + " not supported.");
                }

                if (Sprite.this.data.partsWType == 1) {
                    pw = ((byte[]) Sprite.this.data.partsW)[framesFInfoPart];
                } else if (Sprite.this.data.partsWType == 2) {
                    pw = ((short[]) Sprite.this.data.partsW)[framesFInfoPart];
                } else if (Sprite.this.data.partsWType == 3) {
                    pw = ((int[]) Sprite.this.data.partsW)[framesFInfoPart];
                } else {
                    throw new RuntimeException(Sprite.this.dataName + ", " + "partsWType " + Sprite.this.data.partsWType + " not supported.");
                }

                if (Sprite.this.data.partsHType == 1) {
                    ph = ((byte[]) Sprite.this.data.partsH)[framesFInfoPart];
                } else if (Sprite.this.data.partsHType == 2) {
                    ph = ((short[]) Sprite.this.data.partsH)[framesFInfoPart];
                } else if (Sprite.this.data.partsHType == 3) {
                    ph = ((int[]) Sprite.this.data.partsH)[framesFInfoPart];
                } else {
                    throw new RuntimeException(Sprite.this.dataName + ", " + "partsHType " + Sprite.this.data.partsHType + " not supported.");
                }

                // The transform actually passed to the graphics call combines the two transforms
                // through TRANSFORMS. For sprite transform 2 and part transform 1 it is
                // TRANSFORMS[2][1] = 3.
                drawTransform = Sprite.TRANSFORMS[Sprite.this.transform][framesFInfoTransform];

                // rx and ry are worked out case by case from the part transform and the sprite
                // transform. Most cases use position + (offset - base point). The cases that
                // subtract width or height shift the part so that its far edge, not its near edge,
                // lands at the mirrored spot.
                if (framesFInfoTransform == 0) {
                    if (Sprite.this.transform == 0) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 1) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY - pw + 1);
                    } else if (Sprite.this.transform == 2) {
                        // x is mirrored about position. For position.x 100, offset 10, base 4, pw
                        // 8 the part would span 106 to 113; here rx = 100 - 10 + 4 - 8 + 1 = 87,
                        // so it spans 87 to 94, the mirror image about 100.
                        rx = (Sprite.this.position.x - framesFInfoX + framePBX - pw + 1);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 3) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX - ph + 1);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY - pw + 1);
                    } else if (Sprite.this.transform == 4) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 5) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX - ph + 1);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 6) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY - pw + 1);
                    } else if (Sprite.this.transform == 7) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX - ph + 1);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY - pw + 1);
                    } else {
                        // A sprite transform outside 0 to 7 ends up here. Like every throw in this
                        // method, the catch below replaces it with the generic "Problem"
                        // exception.
                        throw new RuntimeException(Sprite.this.dataName + ", " + "Transform " + Sprite.this.transform + " not supported.");
                    }
                } else if (framesFInfoTransform == 1) {
                    // For part transforms 1 to 7, only sprite transforms 0 and 2 are handled (and
                    // 3 for part transform 5); any other pairing throws.
                    if (Sprite.this.transform == 0) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 2) {
                        rx = (Sprite.this.position.x - framesFInfoX + framePBX - pw + 1);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else {
                        throw new RuntimeException(Sprite.this.dataName + ", " + "Transform " + Sprite.this.transform + " not supported.");
                    }
                } else if (framesFInfoTransform == 2) {
                    if (Sprite.this.transform == 0) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 2) {
                        rx = Sprite.this.position.x - framesFInfoX + framePBX - pw + 1;
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else {
                        throw new RuntimeException(Sprite.this.dataName + ", " + "Transform " + Sprite.this.transform + " not supported.");
                    }
                } else if (framesFInfoTransform == 3) {
                    if (Sprite.this.transform == 0) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 2) {
                        rx = Sprite.this.position.x - framesFInfoX + framePBX - pw + 1;
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else {
                        throw new RuntimeException(Sprite.this.dataName + ", " + "Transform " + Sprite.this.transform + " not supported.");
                    }
                } else if (framesFInfoTransform == 4) {
                    if (Sprite.this.transform == 0) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 2) {
                        // For part transforms 4 to 7, the mirrored x subtracts ph instead of pw.
                        rx = Sprite.this.position.x - framesFInfoX + framePBX - ph + 1;
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else {
                        throw new RuntimeException(Sprite.this.dataName + ", " + "Transform " + Sprite.this.transform + " not supported.");
                    }
                } else if (framesFInfoTransform == 5) {
                    if (Sprite.this.transform == 0) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 2) {
                        rx = Sprite.this.position.x - framesFInfoX + framePBX - ph + 1;
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 3) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX - ph + 1);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY - pw + 1);
                    } else {
                        throw new RuntimeException(Sprite.this.dataName + ", " + "Transform " + Sprite.this.transform + " not supported.");
                    }
                } else if (framesFInfoTransform == 6) {
                    if (Sprite.this.transform == 0) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 2) {
                        rx = Sprite.this.position.x - framesFInfoX + framePBX - ph + 1;
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else {
                        throw new RuntimeException(Sprite.this.dataName + ", " + "Transform " + Sprite.this.transform + " not supported.");
                    }
                } else if (framesFInfoTransform == 7) {
                    if (Sprite.this.transform == 0) {
                        rx = Sprite.this.position.x + (framesFInfoX - framePBX);
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else if (Sprite.this.transform == 2) {
                        rx = Sprite.this.position.x - framesFInfoX + framePBX - ph + 1;
                        ry = Sprite.this.position.y + (framesFInfoY - framePBY);
                    } else {
                        throw new RuntimeException(Sprite.this.dataName + ", " + "Transform " + Sprite.this.transform + " not supported.");
                    }
                } else {
                    // With the packed layout the 4-bit field can hold 8 to 15, which always lands
                    // here.
                    throw new RuntimeException(Sprite.this.dataName + ", " + "Transform " + framesFInfoTransform + " not supported.");
                }

                // The image region (px, py, pw, ph) is drawn with the combined transform at (rx,
                // ry).
                g.drawRegionSprite(Sprite.this.image, px, py, pw, ph, drawTransform, rx, ry, 0);
            }
        } catch (Exception e) {
            // The original exception and its message reach only the printed stack trace; callers
            // see just the two resource names.
            e.printStackTrace();

            throw new RuntimeException("Problem <" + Sprite.this.dataName + ", " + Sprite.this.imageName + ">");
        }
    }

    /**
     * Returns the bounds of the given frame, relative to the frame's base point.
     */
    public final
    Rect getFrameBounds(int frame) {
        // Returns the union of the frame's part rectangles, shifted so the base point is at (0,
        // 0). It ignores both the sprite transform and each part's transform, and uses only pw and
        // ph as stored. Example: parts 8x8 at (0,0) and 4x10 at (6,2) with base (4,4) span 0..9 by
        // 0..11, giving x -4, y -4, width 10, height 12.
        Rect rect = new Rect();

        // Only the data is needed for sizes, so the image is never loaded here.
        if (Sprite.this.data == null) {
            this.loadSpriteData();
        }

        // If the frame has no parts these stay 0, and the result is a 1x1 rectangle at (-baseX,
        // -baseY).
        int frameX1 = 0;
        int frameY1 = 0;
        int frameX2 = 0;
        int frameY2 = 0;

        // Set once the first part has been read.
        boolean first = false;

        byte[] byteInfo = null;
        short[] shortInfo = null;
        int[] intInfo = null;

        int framesICount;

        if (Sprite.this.data.framesInfoType == 1) {
            framesICount = (byteInfo = ((byte[][]) Sprite.this.data.framesInfo)[frame]).length;
        } else if (Sprite.this.data.framesInfoType == 4) {
            framesICount = (intInfo = ((int[][]) Sprite.this.data.framesInfo)[frame]).length;
        } else if (Sprite.this.data.framesInfoType == 2) {
            framesICount = (shortInfo = ((short[][]) Sprite.this.data.framesInfo)[frame]).length;
        } else if (Sprite.this.data.framesInfoType == 3) {
            framesICount = (intInfo = ((int[][]) Sprite.this.data.framesInfo)[frame]).length;
        } else {
            throw new RuntimeException(Sprite.this.dataName + ", " + "framesInfoType " + Sprite.this.data.framesInfoType + " not supported.");
        }

        int fi;
        int framesFInfoPart, framesFInfoX, framesFInfoY;
        int pw, ph;

        int framePBX = 0, framePBY = 0;

        if (Sprite.this.data.framesPointBaseXType == 1) {
            framePBX = ((byte[]) Sprite.this.data.framesPointBaseX)[frame];
        } else if (Sprite.this.data.framesPointBaseXType == 2) {
            framePBX = ((short[]) Sprite.this.data.framesPointBaseX)[frame];
        } else if (Sprite.this.data.framesPointBaseXType == 3) {
            framePBX = ((int[]) Sprite.this.data.framesPointBaseX)[frame];
        } else {
            throw new RuntimeException(Sprite.this.dataName + ", " + "framesPointBaseXType " + Sprite.this.data.framesPointBaseXType + " not supported.");
        }

        if (Sprite.this.data.framesPointBaseYType == 1) {
            framePBY = ((byte[]) Sprite.this.data.framesPointBaseY)[frame];
        } else if (Sprite.this.data.framesPointBaseYType == 2) {
            framePBY = ((short[]) Sprite.this.data.framesPointBaseY)[frame];
        } else if (Sprite.this.data.framesPointBaseYType == 3) {
            framePBY = ((int[]) Sprite.this.data.framesPointBaseY)[frame];
        } else {
            throw new RuntimeException(Sprite.this.dataName + ", " + "framesPointBaseYType " + Sprite.this.data.framesPointBaseYType + " not supported.");
        }

        for (fi = 0; fi < framesICount; ) {
            if (Sprite.this.data.framesInfoType == 1) {
                framesFInfoPart = byteInfo[fi++];
                fi++; // transform is not needed here
                framesFInfoX = byteInfo[fi++];
                framesFInfoY = byteInfo[fi++];
            } else if (Sprite.this.data.framesInfoType == 4) {
                // The packed layout reads one int per part, so nothing needs to be skipped for the
                // transform.
                int framesFInfoXY = intInfo[fi++];

                framesFInfoPart = ((framesFInfoXY >>> 22) & 0x3FF);// part
                framesFInfoX = ((framesFInfoXY >>> 9) & 0x1FF); // sx
                framesFInfoY = (framesFInfoXY & 0x1FF);         // sy
            } else if (Sprite.this.data.framesInfoType == 2) {
                framesFInfoPart = shortInfo[fi++];
                fi++; // transform is not needed here
                framesFInfoX = shortInfo[fi++];
                framesFInfoY = shortInfo[fi++];
            } else if (Sprite.this.data.framesInfoType == 3) {
                framesFInfoPart = intInfo[fi++];
                fi++; // transform is not needed here
                framesFInfoX = intInfo[fi++];
                framesFInfoY = intInfo[fi++];
            } else {
                throw new RuntimeException(Sprite.this.dataName + ", " + "framesInfoType " + Sprite.this.data.framesInfoType + " not supported.");
            }

            if (Sprite.this.data.partsWType == 1) {
                pw = ((byte[]) Sprite.this.data.partsW)[framesFInfoPart];
            } else if (Sprite.this.data.partsWType == 2) {
                pw = ((short[]) Sprite.this.data.partsW)[framesFInfoPart];
            } else if (Sprite.this.data.partsWType == 3) {
                pw = ((int[]) Sprite.this.data.partsW)[framesFInfoPart];
            } else {
                throw new RuntimeException(Sprite.this.dataName + ", " + "partsWType " + Sprite.this.data.partsWType + " not supported.");
            }

            if (Sprite.this.data.partsHType == 1) {
                ph = ((byte[]) Sprite.this.data.partsH)[framesFInfoPart];
            } else if (Sprite.this.data.partsHType == 2) {
                ph = ((short[]) Sprite.this.data.partsH)[framesFInfoPart];
            } else if (Sprite.this.data.partsHType == 3) {
                ph = ((int[]) Sprite.this.data.partsH)[framesFInfoPart];
            } else {
                throw new RuntimeException(Sprite.this.dataName + ", " + "partsHType " + Sprite.this.data.partsHType + " not supported.");
            }

            int frameX1Temp = framesFInfoX;
            int frameY1Temp = framesFInfoY;
            // The right and bottom edges are inclusive, hence the -1 here and the +1 when width
            // and height are rebuilt below.
            int frameX2Temp = framesFInfoX + pw - 1;
            int frameY2Temp = framesFInfoY + ph - 1;

            // The first part seeds all four edges; the min and max that follow then leave it
            // unchanged and widen the box only for later parts.
            if (!first) {
                first = true;

                frameX1 = frameX1Temp;
                frameY1 = frameY1Temp;
                frameX2 = frameX2Temp;
                frameY2 = frameY2Temp;
            }

            frameX1 = Math.min(frameX1, frameX1Temp);
            frameY1 = Math.min(frameY1, frameY1Temp);
            frameX2 = Math.max(frameX2, frameX2Temp);
            frameY2 = Math.max(frameY2, frameY2Temp);
        }

        // The shift is applied once, after the union, because every part shares the same base
        // point.
        frameX1 -= framePBX;
        frameX2 -= framePBX;

        frameY1 -= framePBY;
        frameY2 -= framePBY;

        rect.x = frameX1;
        rect.y = frameY1;

        rect.width = frameX2 - frameX1 + 1;
        rect.height = frameY2 - frameY1 + 1;

        return rect;
    }

    /**
     * Total playing time of the given animation, which does not have to be the current one: frame
     * count times its interval, for example 6 frames at 80 gives 480. Once a non-looping
     * animation's elapsed time reaches this value, updateFrame marks it finished. For -1 it
     * returns 0 without loading data.
     */
    public final
    int getTotalTime(int animation) {
        if (animation != -1) {
            if (Sprite.this.data == null) {
                this.loadSpriteData();
            }

            int timeFrameInterval;

            if (Sprite.this.data.animationsTimeFrameIntervalType == 1) {
                timeFrameInterval = ((byte[]) Sprite.this.data.animationsTimeFrameInterval)[animation];
            } else if (Sprite.this.data.animationsTimeFrameIntervalType == 2) {
                timeFrameInterval = ((short[]) Sprite.this.data.animationsTimeFrameInterval)[animation];
            } else if (Sprite.this.data.animationsTimeFrameIntervalType == 3) {
                timeFrameInterval = ((int[]) Sprite.this.data.animationsTimeFrameInterval)[animation];
            } else {
                throw new RuntimeException(Sprite.this.dataName + ", " + "animationsTimeFrameIntervalType " + Sprite.this.data.animationsTimeFrameIntervalType + " not supported.");
            }

            int framesCount;

            if (Sprite.this.data.animationsInfoType == 1) {
                framesCount = ((byte[][]) Sprite.this.data.animations)[animation].length;
            } else if (Sprite.this.data.animationsInfoType == 2) {
                framesCount = ((short[][]) Sprite.this.data.animations)[animation].length;
            } else if (Sprite.this.data.animationsInfoType == 3) {
                framesCount = ((int[][]) Sprite.this.data.animations)[animation].length;
            } else {
                throw new RuntimeException(Sprite.this.dataName + ", " + "animationsInfoType " + Sprite.this.data.animationsInfoType + " not supported.");
            }

            // Computed in int, unlike the long elapsed counter it is meant to be compared with.
            return framesCount * timeFrameInterval;
        } else {
            return 0;
        }
    }

    /**
     * Same contract as loadSpriteData, for the image. It must only be called while image is null,
     * and it registers the sprite again after a successful fetch.
     */
    private
    void loadImageData() {
        if (Sprite.this.image == null) {
            Sprite.this.image = (ImageHolder) ResourceCache.getFile(Sprite.this.imageName);
            // A missing image resource fails at the first draw, not at construction.
            if (Sprite.this.image == null) {
                throw new RuntimeException("Sprite <" + Sprite.this.dataName + ", " + Sprite.this.imageName + "> image is null.");
            }

            ResourceCache.addSprite(Sprite.this);
        } else {
            throw new RuntimeException("initImage() invoke error.");
        }
    }

}
