/*
 * Holds a speaker's playback state and turns menu requests into the same change on every speaker
 * of its wired network, which StageBoxSpeakerWireNetwork finds. The position is never stored as a
 * running count: it is derived from a stored start game time, so it advances with no per-tick
 * writes, and serverTick only checks for the end of the song. A play-state change (start, stop,
 * pause, resume) syncs the block, sets its ACTIVE property and, on the server, queues the speaker
 * in a per-level set. processPendingDevicePlaybackSyncs drains that set once per network and
 * pushes the controller position and active state to the network's devices. The nested
 * SyncedDevice base gives those devices their controller bookkeeping and a shared pass that
 * matches synced devices to speakers again after the wiring changes.
 */
package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.StageBoxSpeakerBlock;
import com.oblavik.stagebox.light.StageLightType;
import com.oblavik.stagebox.network.StageLightControlPacket;
import com.oblavik.stagebox.speaker.StageBoxMusicLibrary;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * The speaker's playback state: the selected playlist and song, whether it plays or is paused, the
 * position (kept as the game time playback started at, so both sides count it without updates),
 * the song's length and the volume. Every change made through the menu applies to all speakers of
 * the wired network.
 */
public class StageBoxSpeakerBlockEntity extends WiredBlockEntity {
    /**
     * Used for new speakers and when a save has no volume; saved and requested volumes are clamped
     * to 0..100 before they are stored.
     */
    public static final int DEFAULT_VOLUME_PERCENT = 70;
    /**
     * Speakers whose play state changed, per server level, until the level tick syncs their
     * network's devices.
     */
    private static final Map<Level, Set<BlockPos>> PENDING_DEVICE_SYNCS = new WeakHashMap<>();

    /**
     * Empty means nothing is selected; the network setters store a playlist and song only after
     * StageBoxMusicLibrary.resolveSong finds the pair.
     */
    private String selectedPlaylist = "";
    private String selectedSong = "";
    /**
     * Stays true while paused; paused counts only together with playing, and stopPlayback clears
     * both.
     */
    private boolean playing;
    private boolean paused;
    /**
     * Game time minus the position at the last move, so the position is the current game time
     * minus this value; seeking to 200 at game time 1000 stores 800.
     */
    private long playbackStartGameTime;
    /**
     * Position held while paused, returned when there is no level, and refreshed by every moveTo.
     */
    private int pausedPlaybackTicks;
    /**
     * Song length in ticks; 0 means unknown, so the position is not capped and serverTick never
     * ends playback.
     */
    private int durationTicks;
    private int volumePercent = DEFAULT_VOLUME_PERCENT;

    public StageBoxSpeakerBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGEBOX_SPEAKER_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Ends playback once the position reaches the song's length; a length of 0 is unknown and
     * never ends here.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, StageBoxSpeakerBlockEntity speaker) {
        // getPlaybackTicks caps the position at the length, so the >= test fires on the first tick
        // it reaches it; a paused speaker is not active and is never stopped here.
        if (speaker.isActive() && speaker.durationTicks > 0 && speaker.getPlaybackTicks() >= speaker.durationTicks) {
            speaker.stopPlayback();
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // Keys must match loadAdditional; the start is an absolute game time, so the position
        // derived from it carries over a save and load.
        super.saveAdditional(output);
        output.putString("Playlist", this.selectedPlaylist);
        output.putString("Song", this.selectedSong);
        output.putBoolean("Playing", this.playing);
        output.putBoolean("Paused", this.paused);
        output.putLong("PlaybackStart", this.playbackStartGameTime);
        output.putInt("PausedTicks", this.pausedPlaybackTicks);
        output.putInt("DurationTicks", this.durationTicks);
        output.putInt("VolumePercent", this.volumePercent);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.selectedPlaylist = input.getStringOr("Playlist", "");
        this.selectedSong = input.getStringOr("Song", "");
        this.playing = input.getBooleanOr("Playing", false);
        this.paused = input.getBooleanOr("Paused", false);
        this.playbackStartGameTime = input.getLongOr("PlaybackStart", 0L);
        this.pausedPlaybackTicks = input.getIntOr("PausedTicks", 0);
        this.durationTicks = input.getIntOr("DurationTicks", 0);
        // Only the volume is clamped; absent keys give a stopped speaker with nothing selected and
        // an unknown length.
        this.volumePercent = Mth.clamp(input.getIntOr("VolumePercent", DEFAULT_VOLUME_PERCENT), 0, 100);
    }

    public String getSelectedPlaylist() {
        return this.selectedPlaylist;
    }

    public String getSelectedSong() {
        return this.selectedSong;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * Playing and not paused: what ACTIVE on the block and synced devices follow.
     */
    public boolean isActive() {
        return this.playing && !this.paused;
    }

    public long getPlaybackStartGameTime() {
        return this.playbackStartGameTime;
    }

    public int getDurationTicks() {
        return this.durationTicks;
    }

    /**
     * The position in the song: 0 when stopped, the held position while paused, else the game
     * ticks since the start, capped at a known length.
     */
    public int getPlaybackTicks() {
        if (!this.playing) {
            return 0;
        }
        // With no level there is no game time to count from, so the held position is returned.
        if (this.paused || this.level == null) {
            return this.pausedPlaybackTicks;
        }
        // The max with 0 keeps a start later than the current game time from giving a negative
        // position.
        long ticks = Math.max(0L, this.level.getGameTime() - this.playbackStartGameTime);
        // Example: start 800, game time 1300, length 400 gives min(500, 400) = 400; with length 0
        // the cap is Integer.MAX_VALUE, so the int cast cannot wrap.
        return (int) (this.durationTicks > 0 ? Math.min(ticks, this.durationTicks) : Math.min(ticks, Integer.MAX_VALUE));
    }

    public int getVolumePercent() {
        return this.volumePercent;
    }

    public float getVolumeScale() {
        // 70 percent gives 0.7.
        return this.volumePercent / 100.0F;
    }

    /**
     * Changes only the selection: play state, position and length stay as they are, and syncState
     * is called without playStateChanged, so devices are not queued. A pair the library cannot
     * resolve changes no speaker.
     */
    public void setSelectedSongForConnectedNetwork(String playlistName, String songPath) {
        if (StageBoxMusicLibrary.resolveSong(playlistName, songPath) == null) {
            return;
        }
        for (StageBoxSpeakerBlockEntity speaker : connectedSpeakers()) {
            speaker.selectedPlaylist = playlistName;
            speaker.selectedSong = songPath;
            speaker.syncState();
        }
    }

    /**
     * Every speaker of the network starts the same song at the same position. The length is set
     * before moveTo, so the requested position is capped by the new length: a request for 500 with
     * length 400 starts at 400, and a negative request starts at 0.
     */
    public void playSelectionForConnectedNetwork(String playlistName, String songPath, int durationTicks, int playbackTicks, int volumePercent) {
        if (StageBoxMusicLibrary.resolveSong(playlistName, songPath) == null) {
            return;
        }
        for (StageBoxSpeakerBlockEntity speaker : connectedSpeakers()) {
            speaker.selectedPlaylist = playlistName;
            speaker.selectedSong = songPath;
            speaker.durationTicks = Math.max(0, durationTicks);
            speaker.volumePercent = Mth.clamp(volumePercent, 0, 100);
            speaker.playing = true;
            speaker.paused = false;
            speaker.moveTo(playbackTicks);
            // Queues each speaker; the pending pass handles a network once, from its first queued
            // speaker.
            speaker.playStateChanged();
        }
    }

    /**
     * stopPlayback returns early for a speaker already stopped, so only speakers that were playing
     * are queued.
     */
    public void stopPlaybackForConnectedNetwork() {
        for (StageBoxSpeakerBlockEntity speaker : connectedSpeakers()) {
            speaker.stopPlayback();
        }
    }

    /**
     * Stops the network when this speaker still plays the given song: the client reports the end
     * or a failure of the song it heard, which may be stale.
     */
    public void stopSongForConnectedNetwork(String songPath) {
        if (this.playing && this.selectedSong.equals(songPath)) {
            stopPlaybackForConnectedNetwork();
        }
    }

    /**
     * Volume changes sync each speaker but queue no devices, since the play state is unchanged.
     */
    public void setVolumePercentForConnectedNetwork(int volumePercent) {
        for (StageBoxSpeakerBlockEntity speaker : connectedSpeakers()) {
            speaker.volumePercent = Mth.clamp(volumePercent, 0, 100);
            speaker.syncState();
        }
    }

    /**
     * Stopped speakers are skipped and a length of 0 or less keeps the known one. Paused speakers
     * move too: moveTo also sets pausedPlaybackTicks, which getPlaybackTicks returns while paused.
     */
    public void seekPlaybackForConnectedNetwork(int playbackTicks, int durationTicks) {
        for (StageBoxSpeakerBlockEntity speaker : connectedSpeakers()) {
            if (!speaker.playing) {
                continue;
            }
            if (durationTicks > 0) {
                speaker.durationTicks = durationTicks;
            }
            speaker.moveTo(playbackTicks);
            // syncState rather than playStateChanged, because a seek leaves the active state as it
            // was.
            speaker.syncState();
        }
    }

    public void pausePlaybackForConnectedNetwork() {
        for (StageBoxSpeakerBlockEntity speaker : connectedSpeakers()) {
            if (speaker.isActive()) {
                // The position must be read before paused is set, since getPlaybackTicks counts
                // from the clock only while not paused.
                speaker.pausedPlaybackTicks = speaker.getPlaybackTicks();
                speaker.paused = true;
                speaker.playStateChanged();
            }
        }
    }

    public void resumePlaybackForConnectedNetwork() {
        for (StageBoxSpeakerBlockEntity speaker : connectedSpeakers()) {
            if (speaker.playing && speaker.paused) {
                speaker.paused = false;
                // moveTo sets the start again from the held position, so time spent paused is not
                // counted: a held 300 at game time 5000 gives a start of 4700.
                speaker.moveTo(speaker.pausedPlaybackTicks);
                speaker.playStateChanged();
            }
        }
    }

    /**
     * Each light setter sends one action to the network's lights of the given type; booleans go as
     * 1 or 0 and other values unchanged.
     */
    public void setStageLightsActiveForConnectedNetwork(StageLightType type, boolean active) {
        controlStageLights(type, StageLightControlPacket.Action.ACTIVE, active ? 1 : 0);
    }

    public void setStageLightsSyncForConnectedNetwork(StageLightType type, boolean sync) {
        controlStageLights(type, StageLightControlPacket.Action.SYNC, sync ? 1 : 0);
    }

    public void setStageLightsSpeedForConnectedNetwork(StageLightType type, int speed) {
        controlStageLights(type, StageLightControlPacket.Action.SPEED, speed);
    }

    public void setStageLightsBrightnessForConnectedNetwork(StageLightType type, int brightness) {
        controlStageLights(type, StageLightControlPacket.Action.BRIGHTNESS, brightness);
    }

    public void setStageLightsBeamSizeForConnectedNetwork(StageLightType type, int beamSize) {
        controlStageLights(type, StageLightControlPacket.Action.BEAM_SIZE, beamSize);
    }

    public void setStageLightsBeamRangeForConnectedNetwork(StageLightType type, int beamRange) {
        controlStageLights(type, StageLightControlPacket.Action.BEAM_RANGE, beamRange);
    }

    public void setStageLightsColorForConnectedNetwork(StageLightType type, int colorRgb) {
        controlStageLights(type, StageLightControlPacket.Action.COLOR, colorRgb);
    }

    public void setStageLightsEffectForConnectedNetwork(StageLightType type, int effect) {
        controlStageLights(type, StageLightControlPacket.Action.EFFECT, effect);
    }

    public void setDiscoBallWideSpreadForConnectedNetwork(boolean wideSpread) {
        controlStageLights(StageLightType.DISCO_BALL, StageLightControlPacket.Action.DISCO_SPREAD, wideSpread ? 1 : 0);
    }

    /**
     * Each matching light also receives this speaker's position and active state with the action.
     */
    private void controlStageLights(StageLightType type, StageLightControlPacket.Action action, int value) {
        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.findConnectedNetwork(this).stageLights()) {
            if (light.getLightType() == type) {
                light.applyControl(action, value, this.worldPosition, isActive());
            }
        }
    }

    /**
     * This speaker goes in first and the set drops duplicates, so it is handled once whether or
     * not the network snapshot lists it.
     */
    private Set<StageBoxSpeakerBlockEntity> connectedSpeakers() {
        Set<StageBoxSpeakerBlockEntity> speakers = new LinkedHashSet<>();
        speakers.add(this);
        speakers.addAll(StageBoxSpeakerWireNetwork.findConnectedNetwork(this).speakers());
        return speakers;
    }

    /**
     * Clamps to 0 and, when the length is known, to the length, then sets the start so
     * getPlaybackTicks returns that value at once; with no level the start becomes minus the
     * ticks.
     */
    private void moveTo(int playbackTicks) {
        int ticks = Math.max(0, this.durationTicks > 0 ? Math.min(playbackTicks, this.durationTicks) : playbackTicks);
        this.pausedPlaybackTicks = ticks;
        this.playbackStartGameTime = (this.level == null ? 0L : this.level.getGameTime()) - ticks;
    }

    /**
     * Only a playing speaker changes, so a repeated stop queues nothing; the held position goes
     * back to 0.
     */
    private void stopPlayback() {
        if (!this.playing) {
            return;
        }
        this.playing = false;
        this.paused = false;
        this.pausedPlaybackTicks = 0;
        playStateChanged();
    }

    /**
     * The sync, the ACTIVE block property and the device queue all follow each play-state change;
     * only the server queues, and immutable() keeps a stored key from changing under the set.
     */
    private void playStateChanged() {
        syncState();
        setActiveProperty(StageBoxSpeakerBlock.ACTIVE, isActive());
        if (this.level != null && !this.level.isClientSide()) {
            PENDING_DEVICE_SYNCS.computeIfAbsent(this.level, ignored -> new LinkedHashSet<>()).add(this.worldPosition.immutable());
        }
    }

    public static List<StageBoxSpeakerBlockEntity> getLoadedSpeakers(@Nullable Level level) {
        return loaded(StageBoxSpeakerBlockEntity.class, level);
    }

    /**
     * Runs after the level tick: every device of a network whose speakers changed play state
     * takes that speaker as its controller and, when synced, its active state.
     */
    public static void processPendingDevicePlaybackSyncs(Level level) {
        if (level == null || level.isClientSide()) {
            return;
        }
        // The set is removed before the walk, so any positions queued while it runs go into a new
        // set for the next pass.
        Set<BlockPos> pending = PENDING_DEVICE_SYNCS.remove(level);
        if (pending == null) {
            return;
        }
        Set<BlockPos> processed = new HashSet<>();
        for (BlockPos pos : pending) {
            // processed collects every speaker of each network handled, so a network with several
            // changed speakers is synced once; positions whose block entity is gone or is not a
            // speaker are skipped.
            if (!processed.add(pos) || !(level.getBlockEntity(pos) instanceof StageBoxSpeakerBlockEntity speaker)) {
                continue;
            }
            StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network = StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker);
            for (StageBoxSpeakerBlockEntity connected : network.speakers()) {
                processed.add(connected.getBlockPos().immutable());
            }
            // The first queued speaker of the network becomes the controller of all its devices
            // below.
            BlockPos controllerPos = speaker.getBlockPos().immutable();
            boolean active = speaker.isActive();
            network.smokeMachines().forEach(device -> device.refreshSpeakerConnection(controllerPos, active));
            network.sparkFountains().forEach(device -> device.refreshSpeakerConnection(controllerPos, active));
            // Pixel lights are refreshed per group through the group's root; a root position whose
            // block entity is not a pixel light is skipped.
            for (BlockPos rootPos : network.pixelLightRoots()) {
                if (level.getBlockEntity(rootPos) instanceof PixelLightBlockEntity root) {
                    PixelLightBlockEntity.refreshSpeakerConnectionForGroup(root, controllerPos, active);
                }
            }
            network.stageLights().forEach(device -> device.refreshSpeakerConnection(controllerPos, active));
            network.spotlights().forEach(device -> device.refreshSpeakerConnection(controllerPos, active));
            network.floodlights().forEach(device -> device.refreshSpeakerConnection(controllerPos, active));
            // LED screens and DJ controllers keep the speaker they follow: each hears every speaker here.
            for (StageBoxSpeakerBlockEntity connected : network.speakers()) {
                network.ledScreens().forEach(device -> device.applySpeakerSync(connected.getBlockPos(), connected.isActive()));
                network.djControllers().forEach(device -> device.applySpeakerSync(connected.getBlockPos(), connected.isActive()));
            }
        }
    }

    /**
     * Drops the positions queued for the level, so a later pass for it finds nothing.
     */
    public static void clearLevelState(Level level) {
        PENDING_DEVICE_SYNCS.remove(level);
    }

    /**
     * A device a speaker sets: it keeps that speaker as its controller and, with speaker sync on,
     * follows the controller's play state with its on flag.
     */
    public abstract static class SyncedDevice extends WiredBlockEntity {
        /**
         * Position of the speaker this device follows; null until a speaker has set it.
         */
        @Nullable
        protected BlockPos syncControllerPos;

        protected SyncedDevice(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

        public abstract boolean isSyncWithSpeaker();

        /** The flag speaker sync drives. */
        protected abstract boolean isOn();

        /** Sets the on flag and sends the change. */
        protected abstract void switchOn(boolean on);

        @Nullable
        public BlockPos getSyncControllerPos() {
            return syncControllerPos;
        }

        @Override
        protected void saveAdditional(ValueOutput tag) {
            super.saveAdditional(tag);
            if (syncControllerPos != null) {
                // Written only when set, so loadAdditional reads an absent key as null.
                tag.putLong("SyncControllerPos", syncControllerPos.asLong());
            }
        }

        @Override
        protected void loadAdditional(ValueInput tag) {
            super.loadAdditional(tag);
            syncControllerPos = tag.keySet().contains("SyncControllerPos") ? BlockPos.of(tag.getLongOr("SyncControllerPos", 0L)) : null;
        }

        /** Stores the controller; true when it is another one. */
        protected boolean takeController(BlockPos controllerPos) {
            // An immutable copy is stored so a mutable position passed in cannot change it later;
            // a null stored value never equals, so the first controller counts as a change.
            BlockPos controller = controllerPos.immutable();
            boolean changed = !controller.equals(syncControllerPos);
            syncControllerPos = controller;
            return changed;
        }

        /** Always records the controller; switches only under sync when the speaker disagrees. */
        public void refreshSpeakerConnection(BlockPos controllerPos, boolean speakerActive) {
            // switchOn sends its own change, so syncState runs only when the controller changed
            // and no switch happened.
            boolean changed = takeController(controllerPos);
            if (isSyncWithSpeaker() && isOn() != speakerActive) {
                switchOn(speakerActive);
            } else if (changed) {
                syncState();
            }
        }

        /** Follows only the stored controller, and only when the state changes. */
        public void applySpeakerSync(BlockPos controllerPos, boolean speakerActive) {
            if (isSyncWithSpeaker() && controllerPos.equals(syncControllerPos) && isOn() != speakerActive) {
                switchOn(speakerActive);
            }
        }

        /** Only synced devices that are on switch off. */
        public void turnOffAfterLinkLost() {
            if (isSyncWithSpeaker() && isOn()) {
                switchOn(false);
            }
        }

        /**
         * A device kind's handleNetworkChanged: each synced device follows its controller when that
         * speaker is on the device's own wired network, and turns off otherwise.
         */
        static <T extends SyncedDevice> void handleNetworkChanged(Level level, Class<T> type,
                Function<StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot, ? extends List<? extends BlockEntity>> devicesOnNetwork) {
            if (level == null || level.isClientSide()) {
                return;
            }
            // Candidates are synced devices with a stored controller; any not matched to a speaker
            // below is turned off at the end.
            Map<BlockPos, T> pending = new HashMap<>();
            for (T device : loaded(type, level)) {
                if (device.isSyncWithSpeaker() && device.syncControllerPos != null) {
                    pending.put(device.getBlockPos().immutable(), device);
                }
            }
            if (pending.isEmpty()) {
                return;
            }
            Set<BlockPos> processedSpeakers = new HashSet<>();
            // Each network is walked once: all its speakers go into processedSpeakers when the
            // first of them is met.
            for (StageBoxSpeakerBlockEntity speaker : getLoadedSpeakers(level)) {
                if (!processedSpeakers.add(speaker.getBlockPos().immutable())) {
                    continue;
                }
                StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network = StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker);
                Map<BlockPos, StageBoxSpeakerBlockEntity> networkSpeakers = new HashMap<>();
                for (StageBoxSpeakerBlockEntity connectedSpeaker : network.speakers()) {
                    processedSpeakers.add(connectedSpeaker.getBlockPos().immutable());
                    networkSpeakers.put(connectedSpeaker.getBlockPos().immutable(), connectedSpeaker);
                }
                // A device matches only if its stored controller is a speaker of the same network
                // snapshot; matched devices leave pending, so what remains has lost its speaker.
                for (BlockEntity connected : devicesOnNetwork.apply(network)) {
                    T device = pending.get(connected.getBlockPos());
                    StageBoxSpeakerBlockEntity controller = device == null ? null : networkSpeakers.get(device.syncControllerPos);
                    if (controller != null) {
                        device.applySpeakerSync(controller.getBlockPos(), controller.isActive());
                        pending.remove(connected.getBlockPos());
                    }
                }
            }
            // A device whose controller is unwired, unloaded or on another network turns off here
            // if it is on.
            pending.values().forEach(SyncedDevice::turnOffAfterLinkLost);
        }
    }
}
