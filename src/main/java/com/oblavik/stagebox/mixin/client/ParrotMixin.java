/*
 * Makes a parrot count as a party parrot when vanilla says no but StageBoxParrotDanceManager
 * reports StageBox music nearby.
 */
package com.oblavik.stagebox.mixin.client;

import com.oblavik.stagebox.client.sound.StageBoxParrotDanceManager;

import net.minecraft.world.entity.animal.parrot.Parrot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Parrot.class)
public abstract class ParrotMixin {
	@Inject(method = "isPartyParrot", at = @At("RETURN"), cancellable = true)
	private void stagebox$includeStageBoxMusic(CallbackInfoReturnable<Boolean> callback) {
		// The vanilla result is checked first, so the proximity lookup runs only when it could
		// change the answer. A true result from vanilla is never overridden.
		if (!callback.getReturnValueZ() && StageBoxParrotDanceManager.isStageBoxMusicNearby((Parrot) (Object) this)) {
			callback.setReturnValue(true);
		}
	}
}
