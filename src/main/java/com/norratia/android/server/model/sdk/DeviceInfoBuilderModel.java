/*
 * Collects per-device encoder and image-buffer settings through chainable setters and turns them
 * into a DeviceInfo in build(). Each setter writes into this object or one of its three nested
 * holders (VideoCodec, AudioCodec, ImageBuffer) and returns this, so calls can be chained in any
 * order. build() has to come last. When a positive padding rule and dimensions are both set, it
 * overwrites the stride and offset fields in ImageBuffer with values derived from the dimensions,
 * discarding any set by hand. It then copies every field into a new DeviceInfo and turns the
 * unsupported-renderer list into a RendererInfo array in insertion order.
 */
package com.norratia.android.server.model.sdk;

import com.a.a.a.KC_b;
import com.norratia.android.Norratia.Logger;
import com.norratia.android.graphics.RendererInfo;
import com.norratia.android.server.config.device.DeviceInfo;

import java.util.Vector;

/**
 * Instances stay mutable and keep their nested holders after build(), so one model can be changed
 * by further setter calls and built again.
 */
public class DeviceInfoBuilderModel {
    /**
     * These are bit flags tested against imageBuffer.paddingRule in build() and may be combined; a
     * rule of 7 turns on all three. This one rounds each row stride up to a multiple of 16.
     */
    static final int HORIZONTAL_STRIDE_MOD_16 = 4;
    /**
     * Rounds the Y plane size (Y stride times row count) up to a multiple of 2048.
     */
    static final int TOTAL_SIZE_MOD_2048 = 2;
    /**
     * Rounds the row count up to a multiple of 16.
     */
    static final int VERTICAL_STRIDE_MOD_16 = 1;
    @KC_b(a = "name")
    public String name;
    @KC_b(a = "video_codec")
    public VideoCodec videoCodec;
    @KC_b(a = "audio_codec")
    public AudioCodec audioCodec;
    @KC_b(a = "image_buffer")
    public ImageBuffer imageBuffer;
    /**
     * Entries keep duplicates and the order they were added in; build() copies them position by
     * position.
     */
    @KC_b(a = "unsupported_renderers")
    public Vector<UnsupportedRenderer> unsupportedRenderers;
    @KC_b(a = "circular_buffer_size")
    public int circularBufferSize;
    @KC_b(a = "target_frame_time")
    public double targetFrameTime;
    @KC_b(a = "is_test_config")
    public boolean testConfig;
    @KC_b(a = "disable_device")
    public boolean disableDevice;

    public static class VideoCodec {
        @KC_b(a = "dimensions")
        public DimensionsModel dimensions;
        @KC_b(a = "name")
        public String name;
        @KC_b(a = "mime")
        public String mimeFormat;
        @KC_b(a = "color_format")
        public int colorFormat;
        @KC_b(a = "create_by_name")
        public boolean createByName;

        /**
         * Dimensions start null, so build() ignores any padding rule until setEncoderDimensions is
         * called. A colorFormat of -1 is passed on unchanged if setColorFormat is never used.
         */
        public VideoCodec() {
            this.dimensions = null;
            this.name = null;
            this.mimeFormat = null;
            this.colorFormat = -1;
            this.createByName = true;
        }
    }

    public static class AudioCodec {
        @KC_b(a = "name")
        public String name;
        @KC_b(a = "create_by_name")
        public boolean createByName;

        public AudioCodec() {
            this.name = null;
            this.createByName = true;
        }
    }

    public static class ImageBuffer {
        @KC_b(a = "swap_uv")
        public boolean swapUV;
        /**
         * Holds a combination of the three flag constants. Only a value above zero triggers the
         * derivation in build(), so zero and negative values leave the stride and offset fields as
         * they were set.
         */
        @KC_b(a = "padding_rule")
        public int paddingRule;
        @KC_b(a = "chroma_offset_portrait")
        public int chromaOffsetPortrait;
        @KC_b(a = "chroma_offset_landscape")
        public int chromaOffsetLandscape;
        @KC_b(a = "planar_offset_portrait")
        public int planarOffsetPortrait;
        @KC_b(a = "planar_offset_landscape")
        public int planarOffsetLandscape;
        @KC_b(a = "stride_y_portrait")
        public int strideYPortrait;
        @KC_b(a = "stride_y_landscape")
        public int strideYLandscape;
        @KC_b(a = "stride_u_portrait")
        public int strideUPortrait;
        @KC_b(a = "stride_u_landscape")
        public int strideULandscape;
        @KC_b(a = "stride_v_portrait")
        public int strideVPortrait;
        @KC_b(a = "stride_v_landscape")
        public int strideVLandscape;
        @KC_b(a = "stride_uv_portrait")
        public int strideUVPortrait;
        @KC_b(a = "stride_uv_landscape")
        public int strideUVLandscape;
        @KC_b(a = "use_hw2d")
        public boolean useHW2D;

        /**
         * All strides and offsets start at zero, so without setters or a padding rule build()
         * passes zeros on.
         */
        public ImageBuffer() {
            this.swapUV = false;
            this.paddingRule = 0;
            this.chromaOffsetPortrait = 0;
            this.chromaOffsetLandscape = 0;
            this.planarOffsetPortrait = 0;
            this.planarOffsetLandscape = 0;
            this.strideYPortrait = 0;
            this.strideYLandscape = 0;
            this.strideUPortrait = 0;
            this.strideULandscape = 0;
            this.strideVPortrait = 0;
            this.strideVLandscape = 0;
            this.strideUVPortrait = 0;
            this.strideUVLandscape = 0;
            this.useHW2D = true;
        }
    }

    /**
     * Has no constructor, so its fields stay null until addUnsupportedRenderer fills them.
     */
    public static class UnsupportedRenderer {
        @KC_b(a = "renderer")
        public String renderer;
        @KC_b(a = "vendor")
        public String vendor;
        @KC_b(a = "version")
        public String version;
    }

    /**
     * Every nested holder is created here, which lets the setters write into videoCodec,
     * audioCodec and imageBuffer without null checks.
     */
    public DeviceInfoBuilderModel() {
        this.name = null;
        this.videoCodec = new VideoCodec();
        this.audioCodec = new AudioCodec();
        this.imageBuffer = new ImageBuffer();
        this.unsupportedRenderers = new Vector<>();
        // The buffer size of 2 and the target frame time below reach DeviceInfo unchanged unless
        // their setters are called.
        this.circularBufferSize = 2;
        this.targetFrameTime = 0.02666666667d;
        this.testConfig = false;
        this.disableDevice = false;
    }

    public DeviceInfoBuilderModel setName(String name) {
        this.name = name;
        return this;
    }

    public DeviceInfoBuilderModel setEncoderName(String name) {
        this.videoCodec.name = name;
        return this;
    }

    public DeviceInfoBuilderModel setAudioEncoderName(String name) {
        this.audioCodec.name = name;
        return this;
    }

    public DeviceInfoBuilderModel setEncoderDimensions(DimensionsModel dimensionsModel) {
        // Width and height go into a fresh DimensionsModel, so later changes to the caller's
        // object do not reach this model. A null argument throws NullPointerException when its
        // width is read.
        this.videoCodec.dimensions = new DimensionsModel(dimensionsModel.width, dimensionsModel.height);
        return this;
    }

    public DeviceInfoBuilderModel setMimeFormat(String mimeFormat) {
        this.videoCodec.mimeFormat = mimeFormat;
        return this;
    }

    public DeviceInfoBuilderModel setColorFormat(int colorFormat) {
        this.videoCodec.colorFormat = colorFormat;
        return this;
    }

    public DeviceInfoBuilderModel setCodecPaddingRule(int paddingRule) {
        this.imageBuffer.paddingRule = paddingRule;
        return this;
    }

    /**
     * Parameters arrive as version, vendor, renderer, the reverse of the order RendererInfo's
     * constructor takes in build(). Each field is therefore assigned by name.
     */
    public DeviceInfoBuilderModel addUnsupportedRenderer(String version, String vendor, String renderer) {
        UnsupportedRenderer unsupportedRenderer = new UnsupportedRenderer();
        unsupportedRenderer.renderer = renderer;
        unsupportedRenderer.vendor = vendor;
        unsupportedRenderer.version = version;
        this.unsupportedRenderers.add(unsupportedRenderer);
        return this;
    }

    public DeviceInfoBuilderModel setSwapUV(boolean swapUV) {
        this.imageBuffer.swapUV = swapUV;
        return this;
    }

    public DeviceInfoBuilderModel setChromaOffsetLandscape(int chromaOffsetLandscape) {
        this.imageBuffer.chromaOffsetLandscape = chromaOffsetLandscape;
        return this;
    }

    public DeviceInfoBuilderModel setChromaOffsetPortrait(int chromaOffsetPortrait) {
        this.imageBuffer.chromaOffsetPortrait = chromaOffsetPortrait;
        return this;
    }

    public DeviceInfoBuilderModel setPlanarOffsetLandscape(int planarOffsetLandscape) {
        this.imageBuffer.planarOffsetLandscape = planarOffsetLandscape;
        return this;
    }

    public DeviceInfoBuilderModel setPlanarOffsetPortrait(int planarOffsetPortrait) {
        this.imageBuffer.planarOffsetPortrait = planarOffsetPortrait;
        return this;
    }

    /**
     * Values set through this setter and the other stride and offset setters last only when
     * build() skips the padding derivation; otherwise build() replaces them.
     */
    public DeviceInfoBuilderModel setStrideYLandscape(int strideYLandscape) {
        this.imageBuffer.strideYLandscape = strideYLandscape;
        return this;
    }

    public DeviceInfoBuilderModel setStrideYPortrait(int strideYPortrait) {
        this.imageBuffer.strideYPortrait = strideYPortrait;
        return this;
    }

    public DeviceInfoBuilderModel setStrideULandscape(int strideULandscape) {
        this.imageBuffer.strideULandscape = strideULandscape;
        return this;
    }

    public DeviceInfoBuilderModel setStrideUPortrait(int strideUPortrait) {
        this.imageBuffer.strideUPortrait = strideUPortrait;
        return this;
    }

    public DeviceInfoBuilderModel setStrideVLandscape(int strideVLandscape) {
        this.imageBuffer.strideVLandscape = strideVLandscape;
        return this;
    }

    public DeviceInfoBuilderModel setStrideVPortrait(int strideVPortrait) {
        this.imageBuffer.strideVPortrait = strideVPortrait;
        return this;
    }

    public DeviceInfoBuilderModel setStrideUVLandscape(int strideUVLandscape) {
        this.imageBuffer.strideUVLandscape = strideUVLandscape;
        return this;
    }

    public DeviceInfoBuilderModel setStrideUVPortrait(int strideUVPortrait) {
        this.imageBuffer.strideUVPortrait = strideUVPortrait;
        return this;
    }

    public DeviceInfoBuilderModel setUseHW2D(boolean useHW2D) {
        this.imageBuffer.useHW2D = useHW2D;
        return this;
    }

    public DeviceInfoBuilderModel setCircularBufferSize(int circularBufferSize) {
        this.circularBufferSize = circularBufferSize;
        return this;
    }

    public DeviceInfoBuilderModel setTargetFrameTime(double targetFrameTime) {
        this.targetFrameTime = targetFrameTime;
        return this;
    }

    /**
     * Sets only audioCodec.createByName, which build() passes on as createAudioByName.
     */
    public DeviceInfoBuilderModel setConfigureAudio(boolean createByName) {
        this.audioCodec.createByName = createByName;
        return this;
    }

    /**
     * Sets only videoCodec.createByName, which build() passes on as createVideoByName.
     */
    public DeviceInfoBuilderModel setConfigureVideo(boolean createByName) {
        this.videoCodec.createByName = createByName;
        return this;
    }

    public DeviceInfoBuilderModel setTestConfig(boolean testConfig) {
        this.testConfig = testConfig;
        return this;
    }

    public DeviceInfoBuilderModel setDisableDevice(boolean disableDevice) {
        this.disableDevice = disableDevice;
        return this;
    }

    /**
     * The derivation writes into this.imageBuffer itself, so the model keeps the computed strides
     * and offsets after the call, and a repeated build() recomputes the same values.
     */
    public DeviceInfo build() {
        // Index for the renderer-copy loop at the end of the method.
        int i = 0;
        if (this.imageBuffer.paddingRule > 0) {
            // Without dimensions nothing can be derived, so only a warning is logged and the
            // stride and offset fields keep their current values.
            if (this.videoCodec.dimensions == null) {
                Logger.warn("You must include dimensions when using a codec padding rule! Ignoring padding rule.");
            } else {
                // A sum above zero means at least one side is odd. This only warns, and the
                // halvings below then truncate; without horizontal rounding, a short side of 1081
                // gives U and V strides of 540.
                if ((this.videoCodec.dimensions.height % 2) + (this.videoCodec.dimensions.width % 2) > 0) {
                    Logger.warn("Video dimensions should be even! Current dimensions: " + this.videoCodec.dimensions.width + "x" + this.videoCodec.dimensions.height);
                }
                // Picking sides by size rather than by width and height gives the same result
                // whether dimensions were given as 1080x1920 or 1920x1080.
                int shortSide = this.videoCodec.dimensions.height < this.videoCodec.dimensions.width ? this.videoCodec.dimensions.height : this.videoCodec.dimensions.width;
                int longSide = this.videoCodec.dimensions.height > this.videoCodec.dimensions.width ? this.videoCodec.dimensions.height : this.videoCodec.dimensions.width;
                // Portrait: the short side is the row width, the long side the row count
                int portraitStride = (this.imageBuffer.paddingRule & HORIZONTAL_STRIDE_MOD_16) > 0 ? ((shortSide + 15) & -16) : shortSide;
                // With rule 7 and a 1080x1920 frame, the short side rounds to (1080+15)&-16 =
                // 1088. That makes the Y and UV strides 1088 and the U and V strides 544.
                this.imageBuffer.strideYPortrait = portraitStride;
                this.imageBuffer.strideUVPortrait = portraitStride;
                this.imageBuffer.strideUPortrait = portraitStride / 2;
                this.imageBuffer.strideVPortrait = portraitStride / 2;
                // Under the vertical flag, 1920 rows stay 1920 because 1920 is already a multiple
                // of 16.
                int portraitRows = (this.imageBuffer.paddingRule & VERTICAL_STRIDE_MOD_16) > 0 ? ((longSide + 15) & -16) : longSide;
                // The 2048 rounding applies to Y stride times rows. In the example, 1088*1920 =
                // 2,088,960 is already 1020*2048, so it stays unchanged.
                int portraitSize = (this.imageBuffer.paddingRule & TOTAL_SIZE_MOD_2048) > 0 ? (this.imageBuffer.strideYPortrait * portraitRows + 2047) & -2048 : this.imageBuffer.strideYPortrait * portraitRows;
                // The chroma offset is the padding beyond the unpadded Y plane: 2,088,960 -
                // 1080*1920 = 15,360.
                this.imageBuffer.chromaOffsetPortrait = portraitSize - (shortSide * longSide);
                // Evaluated left to right, the subtracted term is ((1080/2)*1920)/2 = 518,400 and
                // the first term is 1920*544/2 = 522,240, so the planar offset is 3,840.
                this.imageBuffer.planarOffsetPortrait = ((portraitRows * this.imageBuffer.strideUPortrait) / 2) - shortSide / 2 * longSide / 2;
                // Landscape: the long side is the row width, the short side the row count
                int landscapeStride = (this.imageBuffer.paddingRule & HORIZONTAL_STRIDE_MOD_16) > 0 ? ((longSide + 15) & -16) : longSide;
                // These are the same steps with the sides swapped. The long side 1920 is already a
                // multiple of 16, so the Y and UV strides are 1920 and the U and V strides 960.
                this.imageBuffer.strideYLandscape = landscapeStride;
                this.imageBuffer.strideUVLandscape = landscapeStride;
                this.imageBuffer.strideULandscape = landscapeStride / 2;
                this.imageBuffer.strideVLandscape = landscapeStride / 2;
                // Under the vertical flag, the short side 1080 rounds up to 1088 rows.
                int landscapeRows = (this.imageBuffer.paddingRule & VERTICAL_STRIDE_MOD_16) > 0 ? ((shortSide + 15) & -16) : shortSide;
                // 1920*1088 gives the same 2,088,960 as portrait, so the landscape chroma offset
                // below is also 15,360.
                int landscapeSize = (this.imageBuffer.paddingRule & TOTAL_SIZE_MOD_2048) > 0 ? (this.imageBuffer.strideYLandscape * landscapeRows + 2047) & -2048 : this.imageBuffer.strideYLandscape * landscapeRows;
                this.imageBuffer.chromaOffsetLandscape = landscapeSize - (shortSide * longSide);
                // The subtracted term groups differently from portrait: 1080*(1920/2)/2 = 518,400.
                // With 1088*960/2 = 522,240, the landscape planar offset is again 3,840.
                this.imageBuffer.planarOffsetLandscape = ((landscapeRows * this.imageBuffer.strideULandscape) / 2) - shortSide * (longSide / 2) / 2;
            }
        }
        // Copying starts only after the derivation, so DeviceInfo receives the derived strides and
        // offsets.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.name = this.name;
        // The DimensionsModel reference is shared with this model rather than copied, and it is
        // null if setEncoderDimensions was never called.
        deviceInfo.dimensions = this.videoCodec.dimensions;
        deviceInfo.audioEncoderName = this.audioCodec.name;
        deviceInfo.videoEncoderName = this.videoCodec.name;
        deviceInfo.mimeFormat = this.videoCodec.mimeFormat;
        deviceInfo.colorFormat = this.videoCodec.colorFormat;
        deviceInfo.swapUV = this.imageBuffer.swapUV;
        deviceInfo.chromaOffsetPortrait = this.imageBuffer.chromaOffsetPortrait;
        deviceInfo.chromaOffsetLandscape = this.imageBuffer.chromaOffsetLandscape;
        deviceInfo.planarOffsetPortrait = this.imageBuffer.planarOffsetPortrait;
        deviceInfo.planarOffsetLandscape = this.imageBuffer.planarOffsetLandscape;
        deviceInfo.strideYPortrait = this.imageBuffer.strideYPortrait;
        deviceInfo.strideUVPortrait = this.imageBuffer.strideUVPortrait;
        deviceInfo.strideUPortrait = this.imageBuffer.strideUPortrait;
        deviceInfo.strideVPortrait = this.imageBuffer.strideVPortrait;
        deviceInfo.strideYLandscape = this.imageBuffer.strideYLandscape;
        deviceInfo.strideUVLandscape = this.imageBuffer.strideUVLandscape;
        deviceInfo.strideULandscape = this.imageBuffer.strideULandscape;
        deviceInfo.strideVLandscape = this.imageBuffer.strideVLandscape;
        deviceInfo.createAudioByName = this.audioCodec.createByName;
        deviceInfo.createVideoByName = this.videoCodec.createByName;
        deviceInfo.useHW2D = this.imageBuffer.useHW2D;
        deviceInfo.circularBufferSize = this.circularBufferSize;
        deviceInfo.targetFrameTime = this.targetFrameTime;
        deviceInfo.testConfig = this.testConfig;
        deviceInfo.disableDevice = this.disableDevice;
        // An empty renderer list yields a zero-length array rather than null.
        deviceInfo.unsupportedRenderers = new RendererInfo[this.unsupportedRenderers.size()];
        while (i < this.unsupportedRenderers.size()) {
            UnsupportedRenderer unsupportedRenderer = this.unsupportedRenderers.get(i);
            // The fields are passed in the order renderer, vendor, version, which is the order
            // RendererInfo's constructor takes.
            RendererInfo rendererInfo = new RendererInfo(unsupportedRenderer.renderer, unsupportedRenderer.vendor, unsupportedRenderer.version);
            deviceInfo.unsupportedRenderers[i] = rendererInfo;
            i++;
        }
        return deviceInfo;
    }
}
