/*
 * Implements RemoteParticipant.Listener callbacks for audio, data and video tracks, so a subclass
 * overrides only the events it handles. Most bodies are empty. The publish-priority,
 * network-quality and video switch-off and switch-on callbacks instead call the interface's
 * default method. The class is abstract but declares no abstract members, so it is used only
 * through a subclass, which may be anonymous.
 */
package app.twilio.listeners;

import com.twilio.video.NetworkQualityLevel;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.TrackPriority;
import com.twilio.video.TwilioException;

public abstract class ParticipantListenerAdapter implements RemoteParticipant.Listener {
    /**
     * Audio enable and disable events receive only the publication, not the track, and both do
     * nothing here.
     */
    @Override
    public void onAudioTrackDisabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
    }

    @Override
    public void onAudioTrackEnabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
    }

    @Override
    public void onAudioTrackPublishPriorityChanged(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, TrackPriority trackPriority) {
        // Unlike the empty callbacks, this one forwards to the interface's default method with the
        // same arguments. An override replaces that call unless it calls super.
        RemoteParticipant.Listener.super.onAudioTrackPublishPriorityChanged(remoteParticipant, remoteAudioTrackPublication, trackPriority);
    }

    /**
     * Publish and unpublish receive the publication alone, while subscribe and unsubscribe also
     * receive the RemoteAudioTrack. All four are empty until overridden.
     */
    @Override
    public void onAudioTrackPublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
    }

    @Override
    public void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {
    }

    /**
     * A failed audio subscription arrives with a TwilioException that is neither logged nor
     * rethrown here, so a subclass must override this to see the error.
     */
    @Override
    public void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, TwilioException twilioException) {
    }

    @Override
    public void onAudioTrackUnpublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
    }

    @Override
    public void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {
    }

    @Override
    public void onDataTrackPublishPriorityChanged(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, TrackPriority trackPriority) {
        // Forwards to the interface's default like the audio priority callback. An override drops
        // that call unless it calls super.
        RemoteParticipant.Listener.super.onDataTrackPublishPriorityChanged(remoteParticipant, remoteDataTrackPublication, trackPriority);
    }

    /**
     * Data publish and subscribe events mirror the audio ones, with RemoteDataTrack in place of
     * the audio track. None of them does anything here.
     */
    @Override
    public void onDataTrackPublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {
    }

    @Override
    public void onDataTrackSubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {
    }

    /**
     * Data subscription errors, like the audio ones, are discarded unless a subclass overrides
     * this.
     */
    @Override
    public void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, TwilioException twilioException) {
    }

    @Override
    public void onDataTrackUnpublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {
    }

    @Override
    public void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {
    }

    @Override
    public void onNetworkQualityLevelChanged(RemoteParticipant remoteParticipant, NetworkQualityLevel networkQualityLevel) {
        // Network quality changes also go to the interface's default rather than being ignored.
        RemoteParticipant.Listener.super.onNetworkQualityLevelChanged(remoteParticipant, networkQualityLevel);
    }

    /**
     * Video enable and disable, like their audio counterparts, receive only the publication and
     * have empty bodies.
     */
    @Override
    public void onVideoTrackDisabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
    }

    @Override
    public void onVideoTrackEnabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
    }

    @Override
    public void onVideoTrackPublishPriorityChanged(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, TrackPriority trackPriority) {
        // Video priority changes go to the interface's default, matching the audio and data cases.
        RemoteParticipant.Listener.super.onVideoTrackPublishPriorityChanged(remoteParticipant, remoteVideoTrackPublication, trackPriority);
    }

    /**
     * Video publish and subscribe follow the audio pattern: the publication alone on publish, plus
     * the RemoteVideoTrack on subscribe.
     */
    @Override
    public void onVideoTrackPublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
    }

    @Override
    public void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {
    }

    /**
     * A video subscription failure is also dropped here; a subclass overrides this to get at the
     * TwilioException.
     */
    @Override
    public void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, TwilioException twilioException) {
    }

    @Override
    public void onVideoTrackSwitchedOff(RemoteParticipant remoteParticipant, RemoteVideoTrack remoteVideoTrack) {
        // Switch-off and switch-on events are forwarded to the interface's defaults with the same
        // arguments. Overriding either one without super skips that call.
        RemoteParticipant.Listener.super.onVideoTrackSwitchedOff(remoteParticipant, remoteVideoTrack);
    }

    /**
     * Receives the RemoteVideoTrack directly rather than its publication, as
     * onVideoTrackSwitchedOff does.
     */
    @Override
    public void onVideoTrackSwitchedOn(RemoteParticipant remoteParticipant, RemoteVideoTrack remoteVideoTrack) {
        RemoteParticipant.Listener.super.onVideoTrackSwitchedOn(remoteParticipant, remoteVideoTrack);
    }

    /**
     * Video unpublish and unsubscribe are empty, so a subclass that does work on publish or
     * subscribe overrides these to undo it.
     */
    @Override
    public void onVideoTrackUnpublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
    }

    @Override
    public void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {
    }
}
