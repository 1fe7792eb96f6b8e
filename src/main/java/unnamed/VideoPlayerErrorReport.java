/*
 * Error report for a failed ExoPlayer playback. The constructor fixes the log tag, leaves the
 * context message null and fills a four-entry metadata map from the PlaybackException: its
 * message, its cause's message, the numeric error code and that code's constant name. The getters
 * return these stored values. equals and hashCode use only the exception and the context message,
 * so reports built for the same exception compare equal.
 */
package unnamed;

import com.google.android.exoplayer2.PlaybackException;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class VideoPlayerErrorReport implements ErrorReport {
    public final String contextMessage;
    public final String logTag;
    public final Map<String, Object> metadata;
    public final PlaybackException playbackException;

    public VideoPlayerErrorReport(PlaybackException playbackException, String subject, int defaults) {
        this.playbackException = playbackException;
        this.contextMessage = null;
        this.logTag = "______ Video bug ______ ExoPlayerError";

        // Entries are added in a fixed order: error, cause, errorCode, errorCodeName.
        Pair[] metadata = new Pair[4];

        // String.valueOf turns a null message into the text "null", so the map never holds a null
        // value here.
        Pair errorMessage = new Pair("error", String.valueOf(playbackException.getMessage()));
        metadata[0] = errorMessage;

        // A missing cause and a cause with no message both produce "null".
        Pair cause = new Pair("cause", String.valueOf(playbackException.getCause() != null ? playbackException.getCause().getMessage() : null));
        metadata[1] = cause;
        // The code is boxed as an Integer, so this map value is numeric while the other three are
        // strings.
        Pair errorCode = new Pair("errorCode", Integer.valueOf(playbackException.errorCode));
        metadata[2] = errorCode;

        String errorCodeName;
        // Translates the numeric code into its PlaybackException constant name. The codes fall
        // into families by thousand: 1xxx general, 2xxx I/O, 3xxx parsing, 4xxx decoding, 5xxx
        // audio track and 6xxx DRM.
        switch (playbackException.errorCode) {
            case 1000: {
                errorCodeName = "ERROR_CODE_UNSPECIFIED";
                break;
            }
            case 1001: {
                errorCodeName = "ERROR_CODE_REMOTE_ERROR";
                break;
            }
            case 1002: {
                errorCodeName = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                break;
            }
            case 1003: {
                errorCodeName = "ERROR_CODE_TIMEOUT";
                break;
            }
            case 1004: {
                errorCodeName = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                break;
            }
            case 2000: {
                errorCodeName = "ERROR_CODE_IO_UNSPECIFIED";
                break;
            }
            case 2001: {
                errorCodeName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                break;
            }
            case 2002: {
                errorCodeName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                break;
            }
            case 2003: {
                errorCodeName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                break;
            }
            case 2004: {
                errorCodeName = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                break;
            }
            case 2005: {
                errorCodeName = "ERROR_CODE_IO_FILE_NOT_FOUND";
                break;
            }
            case 2006: {
                errorCodeName = "ERROR_CODE_IO_NO_PERMISSION";
                break;
            }
            case 2007: {
                errorCodeName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                break;
            }
            case 2008: {
                errorCodeName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                break;
            }
            case 3001: {
                errorCodeName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                break;
            }
            case 3002: {
                errorCodeName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                break;
            }
            case 3003: {
                errorCodeName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                break;
            }
            case 3004: {
                errorCodeName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                break;
            }
            case 4001: {
                errorCodeName = "ERROR_CODE_DECODER_INIT_FAILED";
                break;
            }
            case 4002: {
                errorCodeName = "ERROR_CODE_DECODER_QUERY_FAILED";
                break;
            }
            case 4003: {
                errorCodeName = "ERROR_CODE_DECODING_FAILED";
                break;
            }
            case 4004: {
                errorCodeName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                break;
            }
            case 4005: {
                errorCodeName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                break;
            }
            case 5001: {
                errorCodeName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                break;
            }
            case 5002: {
                errorCodeName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                break;
            }
            case 6000: {
                errorCodeName = "ERROR_CODE_DRM_UNSPECIFIED";
                break;
            }
            case 6001: {
                errorCodeName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                break;
            }
            case 6002: {
                errorCodeName = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                break;
            }
            case 6003: {
                errorCodeName = "ERROR_CODE_DRM_CONTENT_ERROR";
                break;
            }
            case 6004: {
                errorCodeName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                break;
            }
            case 6005: {
                errorCodeName = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                break;
            }
            case 6006: {
                errorCodeName = "ERROR_CODE_DRM_SYSTEM_ERROR";
                break;
            }
            case 6007: {
                errorCodeName = "ERROR_CODE_DRM_DEVICE_REVOKED";
                break;
            }
            case 6008: {
                errorCodeName = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                break;
            }
            default: {
                // Every code not listed lands here. A code of 1000000 or above is labelled custom;
                // anything lower, such as 0, 3000 or a negative code, is labelled invalid.
                errorCodeName = playbackException.errorCode >= 1000000 ? "custom error code" : "invalid error code";
            }
        }

        Pair errorCodeNameRep = new Pair("errorCodeName", errorCodeName);
        metadata[3] = errorCodeNameRep;

        // The four keys are distinct, so no entry overwrites another, and Kotlin's mapOf keeps
        // their insertion order.
        this.metadata = MapsKt.mapOf(metadata);
    }

    @Override
    public String getErrorMessage() {
        // Returns the fixed log tag, not the exception's message, which is kept only in the
        // metadata.
        return this.logTag;
    }

    @Override
    public String getContextMessage() {
        return this.contextMessage;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VideoPlayerErrorReport)) {
            return false;
        }
        VideoPlayerErrorReport that = (VideoPlayerErrorReport) other;
        // Intrinsics.areEqual is null-tolerant equality, so null context messages on both sides
        // count as equal.
        if (!Intrinsics.areEqual(this.playbackException, that.playbackException)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contextMessage, that.contextMessage)) {
            return false;
        }
        return true;
    }

    @Override
    public Map<String, Object> getMetadata() {
        return this.metadata;
    }

    @Override
    public int hashCode() {
        // Combines as 31 * first + second over the same two fields that equals compares, so equal
        // reports hash alike. A null context message contributes 0.
        return (this.playbackException.hashCode() * 31) + (this.contextMessage == null ? 0 : this.contextMessage.hashCode());
    }

    @Override
    public String toString() {
        // The text names only the exception and the context message; the metadata is left out.
        return String.format("ErrorPlayingVideo(error=%s, contextMessage=%s)", this.playbackException, this.contextMessage);
    }
}
