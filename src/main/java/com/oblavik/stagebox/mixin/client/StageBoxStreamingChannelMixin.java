/*
 * Restarts a StageBox Ogg streaming channel that OpenAL stopped on its own, while leaving channels
 * stopped through stop() alone. A per-channel flag set by stop() and cleared by play() tells the
 * two cases apart. The check runs at the end of each updateStream, after new buffers may have been
 * queued.
 */
package com.oblavik.stagebox.mixin.client;

import com.mojang.blaze3d.audio.Channel;
import com.oblavik.stagebox.client.sound.StageBoxOggAudioStream;

import net.minecraft.client.sounds.AudioStream;

import org.lwjgl.openal.AL10;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Channel.class)
public abstract class StageBoxStreamingChannelMixin {
	@Shadow
	@Final
	private int source;

	/**
	 * True from a stop() call until the next play(), and false for a new channel.
	 */
	@Unique
	private boolean stagebox$explicitlyStopped;

	@Shadow
	private AudioStream stream;

	@Shadow
	public abstract boolean stopped();

	@Shadow
	public abstract void play();

	@Inject(method = "stop", at = @At("HEAD"))
	private void stagebox$markExplicitStop(CallbackInfo callback) {
		this.stagebox$explicitlyStopped = true;
	}

	@Inject(method = "play", at = @At("HEAD"))
	private void stagebox$markPlaying(CallbackInfo callback) {
		this.stagebox$explicitlyStopped = false;
	}

	@Inject(method = "updateStream", at = @At("RETURN"))
	private void stagebox$resumeStreamAfterUnderrun(CallbackInfo callback) {
		// Bails out unless the stream is a recoverable StageBoxOggAudioStream, stop() was not
		// called, and the source really is stopped.
		if (!(this.stream instanceof StageBoxOggAudioStream oggStream)
				|| !oggStream.isRecoverable()
				|| this.stagebox$explicitlyStopped
				|| !this.stopped()) {
			return;
		}

		// play() is called only when at least one buffer is still queued. Calling play() also
		// clears the stop flag through the hook above.
		int queuedBuffers = AL10.alGetSourcei(this.source, AL10.AL_BUFFERS_QUEUED);
		if (queuedBuffers > 0) {
			this.play();
		}
	}
}
