/*
 * Serves the speaker's Devices tab on the server. A Request payload names the speaker, an action
 * and, for SET and LOCATE, one device. handle first checks that the sender has that speaker open,
 * then answers LIST with a ListState, applies SET and rebroadcasts, or answers LOCATE with the
 * device position. The device list is rebuilt on each call from the speaker's wire network: stage
 * lights are read through getters, and every other kind's settings record is read by reflection on
 * component names. SET writes back through the same names by copying the settings record with one
 * component replaced, so listing and setting agree on which component backs each capability.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.PixelLightBlockEntity;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.block.entity.SparkFountainBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageFloodlightBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.block.entity.StageLightBlockEntity;
import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.oblavik.stagebox.device.StageBoxDeviceId;
import com.oblavik.stagebox.device.StageBoxDeviceId.Kind;
import com.oblavik.stagebox.light.StageLightType;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

import static com.oblavik.stagebox.device.StageBoxDeviceId.BEAM_RANGE;
import static com.oblavik.stagebox.device.StageBoxDeviceId.BEAM_SIZE;
import static com.oblavik.stagebox.device.StageBoxDeviceId.BRIGHTNESS;
import static com.oblavik.stagebox.device.StageBoxDeviceId.COLOR;
import static com.oblavik.stagebox.device.StageBoxDeviceId.EFFECT;
import static com.oblavik.stagebox.device.StageBoxDeviceId.POWER;
import static com.oblavik.stagebox.device.StageBoxDeviceId.SPEED;
import static com.oblavik.stagebox.device.StageBoxDeviceId.SYNC;

/**
 * The speaker's device manager (Devices tab): list, set one capability, locate.
 */
public final class StageBoxDevicePackets {
    // POWER to SPREAD, the flags a device state holds.
    private static final int CAPABILITIES = 9;

    private StageBoxDevicePackets() {
    }

    /**
     * LIST needs only the speaker; SET and LOCATE also need a device, and only SET uses capability
     * and value.
     */
    public enum Action { LIST, SET, LOCATE }

    /**
     * device is null for LIST; value is a flag (nonzero = on) for POWER, SYNC and SPREAD.
     */
    public record Request(BlockPos speakerPos, Action action, @Nullable StageBoxDeviceId device, int capability, int value)
            implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(StageBoxNetwork.deviceId("device_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> STREAM_CODEC =
                CustomPacketPayload.codec(Request::write, buffer -> read(buffer));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Wire layout: speaker position, action, a presence flag followed by the device id, the
         * capability as a VarInt, and the value as a fixed four-byte int, so a full RGB colour or
         * a negative number costs the same as a small one.
         */
        private void write(FriendlyByteBuf buffer) {
            buffer.writeBlockPos(speakerPos);
            buffer.writeEnum(action);
            // The presence flag tells read whether a device id follows; read must consume the
            // fields in exactly this order.
            buffer.writeBoolean(device != null);
            if (device != null) {
                writeId(buffer, device);
            }
            buffer.writeVarInt(capability);
            buffer.writeInt(value);
        }

        private static Request read(FriendlyByteBuf buffer) {
            return new Request(buffer.readBlockPos(), buffer.readEnum(Action.class),
                    buffer.readBoolean() ? readId(buffer) : null,
                    buffer.readVarInt(), buffer.readInt());
        }

        /**
         * Runs on the server for a client request; nothing is sent or changed when openSpeaker
         * yields no speaker for this player and position.
         */
        public static void handle(Request request, ServerPlayer player) {
            StageBoxSpeakerBlockEntity speaker = SpeakerLedScreenListRequestPacket.openSpeaker(player, request.speakerPos);
            if (speaker == null) {
                return;
            }
            switch (request.action) {
                case LIST -> StageBoxNetwork.sendToPlayer(player, listState(speaker));
                case SET -> {
                    set(speaker, request.device, request.capability, request.value);
                    // Every player with a speaker menu open gets a fresh list, not only the
                    // sender.
                    broadcastOpenMenus(player.level());
                }
                case LOCATE -> {
                    // A position is revealed only for a device currently on this speaker's
                    // network; onNetwork also rejects a null device.
                    if (onNetwork(speaker, request.device)) {
                        StageBoxNetwork.sendToPlayer(player, new Locate(request.device.pos()));
                    }
                }
            }
        }
    }

    /**
     * values holds one number per capability flag, in flag order (a flag as 1 or 0); 0 where the kind
     * has none.
     */
    public record DeviceState(StageBoxDeviceId id, int[] values) {
        /**
         * Maps a single-bit flag to its slot by bit position, so the flag 1 << 3 reads values[3];
         * with several bits set, only the lowest one counts.
         */
        public int value(int capability) {
            return values[Integer.numberOfTrailingZeros(capability)];
        }

        private void write(FriendlyByteBuf buffer) {
            writeId(buffer, id);
            // Writes values.length VarInts while read takes exactly CAPABILITIES, so every array
            // built here must have nine entries for the two sides to stay aligned.
            for (int value : values) {
                buffer.writeVarInt(value);
            }
        }

        private static DeviceState read(FriendlyByteBuf buffer) {
            DeviceState state = new DeviceState(readId(buffer), new int[CAPABILITIES]);
            for (int index = 0; index < CAPABILITIES; index++) {
                state.values[index] = buffer.readVarInt();
            }
            return state;
        }
    }

    /**
     * A device id goes on the wire as its kind followed by its position, and readId reads them in
     * the same order.
     */
    private static void writeId(FriendlyByteBuf buffer, StageBoxDeviceId id) {
        buffer.writeEnum(id.kind());
        buffer.writeBlockPos(id.pos());
    }

    private static StageBoxDeviceId readId(FriendlyByteBuf buffer) {
        return new StageBoxDeviceId(buffer.readEnum(Kind.class), buffer.readBlockPos());
    }

    public record ListState(BlockPos speakerPos, List<DeviceState> devices) implements CustomPacketPayload {
        public static final Type<ListState> TYPE = new Type<>(StageBoxNetwork.deviceId("device_list"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ListState> STREAM_CODEC =
                CustomPacketPayload.codec(ListState::write, buffer -> read(buffer));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.writeBlockPos(speakerPos);
            // SpeakerTabPackets frames the sequence of devices; each element uses the DeviceState
            // layout.
            SpeakerTabPackets.writeList(buffer, devices, (out, device) -> device.write(out));
        }

        private static ListState read(FriendlyByteBuf buffer) {
            return new ListState(buffer.readBlockPos(), SpeakerTabPackets.readList(buffer, DeviceState::read));
        }
    }

    public record Locate(BlockPos pos) implements CustomPacketPayload {
        public static final Type<Locate> TYPE = new Type<>(StageBoxNetwork.deviceId("device_locate"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Locate> STREAM_CODEC =
                CustomPacketPayload.codec((locate, buffer) -> buffer.writeBlockPos(locate.pos),
                        buffer -> new Locate(buffer.readBlockPos()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sends each server player whose open menu is a speaker menu the list for that menu's own
     * speaker, which may not be the one just changed; a menu whose block is no longer a speaker is
     * skipped.
     */
    public static void broadcastOpenMenus(Level level) {
        for (Player player : level.players()) {
            if (player instanceof ServerPlayer serverPlayer
                    && serverPlayer.containerMenu instanceof StageBoxSpeakerMenu menu
                    && level.getBlockEntity(menu.getBlockPos()) instanceof StageBoxSpeakerBlockEntity speaker) {
                StageBoxNetwork.sendToPlayer(serverPlayer, listState(speaker));
            }
        }
    }

    private static ListState listState(StageBoxSpeakerBlockEntity speaker) {
        return new ListState(speaker.getBlockPos(), devices(speaker));
    }

    private static boolean onNetwork(StageBoxSpeakerBlockEntity speaker, @Nullable StageBoxDeviceId device) {
        // Rebuilds the whole device list to test membership, so a device counts only if it is
        // reachable from the speaker at this moment.
        return device != null && devices(speaker).stream().anyMatch(state -> state.id().equals(device));
    }

    /**
     * Groups of LED screens and pixel lights appear once, by their root.
     */
    private static List<DeviceState> devices(StageBoxSpeakerBlockEntity speaker) {
        Level level = speaker.getLevel();
        // The snapshot is taken fresh on each call; nothing is cached between requests.
        StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network = StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker);
        List<DeviceState> devices = new ArrayList<>();
        for (StageLightBlockEntity light : network.stageLights()) {
            // Stage lights are not settings records: any type other than LASER is listed as DISCO,
            // and the nine values are taken from getters in flag order.
            Kind kind = light.getLightType() == StageLightType.LASER ? Kind.LASER : Kind.DISCO;
            devices.add(new DeviceState(new StageBoxDeviceId(kind, light.getBlockPos()), new int[] {light.isActive() ? 1 : 0,
                    light.isSyncWithSpeaker() ? 1 : 0, light.getColorRgb(), light.getBrightnessPercent(),
                    light.getSpeedPercent(), light.getBeamSizePercent(), light.getBeamRangeBlocks(), light.getEffect(),
                    light.isDiscoWideSpread() ? 1 : 0}));
        }
        // Several screens can share one group, so screenRoots records each root the first time it
        // is seen and the group is listed once; a screen with no cached group stands for itself.
        Set<BlockPos> screenRoots = new HashSet<>();
        for (StageLedScreenBlockEntity screen : network.ledScreens()) {
            StageLedScreenBlockEntity.LedScreenGroupInfo group = screen.getCachedGroupInfo();
            BlockPos root = group == null ? screen.getBlockPos() : group.rootPos();
            // The root must be loaded as an LED screen, otherwise the group is left out.
            if (screenRoots.add(root) && level.getBlockEntity(root) instanceof StageLedScreenBlockEntity rootScreen) {
                addRecordState(devices, Kind.LED_SCREEN, root, rootScreen.getSettings());
            }
        }
        // A root position that is not a loaded pixel light is skipped.
        for (BlockPos root : network.pixelLightRoots()) {
            if (level.getBlockEntity(root) instanceof PixelLightBlockEntity pixel) {
                addRecordState(devices, Kind.PIXEL_LIGHT, root, pixel.getSettings());
            }
        }
        // The remaining kinds are listed one entry per block, after the lights, screens and
        // pixels, in this order.
        network.spotlights().forEach(device -> addRecordState(devices, Kind.SPOTLIGHT, device.getBlockPos(),
                device.getSettings()));
        network.smokeMachines().forEach(device -> addRecordState(devices, Kind.SMOKE, device.getBlockPos(),
                device.getSettings()));
        network.sparkFountains().forEach(device -> addRecordState(devices, Kind.SPARK, device.getBlockPos(),
                device.getSettings()));
        network.floodlights().forEach(device -> addRecordState(devices, Kind.FLOODLIGHT, device.getBlockPos(),
                device.getSettings()));
        return devices;
    }

    private static void addRecordState(List<DeviceState> devices, Kind kind, BlockPos pos, Record settings) {
        int[] values = new int[CAPABILITIES];
        for (int index = 0; index < CAPABILITIES; index++) {
            // Each slot's component is looked up by name for this kind. A Boolean becomes 1 or 0,
            // an Integer is kept, and anything else, including a missing component, gives 0.
            // Example: SmokeMachineSettings with outputSpeedPercent 70 puts 70 in the SPEED slot.
            Object value = component(settings, componentName(kind, 1 << index));
            values[index] = value instanceof Boolean flag ? (flag ? 1 : 0) : value instanceof Integer number ? number : 0;
        }
        devices.add(new DeviceState(new StageBoxDeviceId(kind, pos), values));
    }

    /**
     * Ignores the request unless a device is given, the capability is a single flag its kind
     * supports, and the device is still on this speaker's network.
     */
    private static void set(StageBoxSpeakerBlockEntity speaker, @Nullable StageBoxDeviceId device, int capability, int value) {
        // Kind.supports answers "any of" for a mask, so exactly one flag is required.
        if (device == null || Integer.bitCount(capability) != 1 || !device.kind().supports(capability)
                || !onNetwork(speaker, device)) {
            return;
        }
        // Every device receives the speaker's position as its controller, together with the
        // speaker's current active state.
        BlockPos controller = speaker.getBlockPos();
        boolean speakerActive = speaker.isActive();
        String name = componentName(device.kind(), capability);
        // POWER and SYNC arrive as a flag and are passed on as a Boolean; other capabilities pass
        // the raw int, so a colour keeps the full value sent.
        Object newValue = capability == POWER || capability == SYNC ? value != 0 : value;
        BlockEntity entity = speaker.getLevel().getBlockEntity(device.pos());
        // Stage lights take the capability as a control action with the raw int. Every other kind
        // gets a copy of its settings with one component replaced, and the record's constructor
        // clamps that value.
        if (entity instanceof StageLightBlockEntity light) {
            light.applyControl(lightAction(capability), value, controller, speakerActive);
        } else if (entity instanceof StageLedScreenBlockEntity screen) {
            StageLedScreenBlockEntity.applySettingsForGroup(screen, with(screen.getSettings(), name, newValue), controller,
                    speakerActive);
        } else if (entity instanceof PixelLightBlockEntity root) {
            // When the resulting pixel settings are synced to the speaker, active is overwritten
            // with the speaker's state, so a synced group's active state follows the speaker
            // rather than the value sent.
            var pixel = with(root.getSettings(), name, newValue);
            PixelLightBlockEntity.applySettingsForGroup(root,
                    pixel.syncWithSpeaker() ? pixel.withActive(speakerActive) : pixel, controller);
        } else if (entity instanceof TrackingSpotlightBlockEntity spotlight) {
            spotlight.applySettings(with(spotlight.getSettings(), name, newValue), controller, speakerActive);
        } else if (entity instanceof SmokeMachineBlockEntity machine) {
            machine.applySettings(with(machine.getSettings(), name, newValue), controller, speakerActive);
        } else if (entity instanceof SparkFountainBlockEntity fountain) {
            fountain.applySettings(with(fountain.getSettings(), name, newValue), controller, speakerActive);
        } else if (entity instanceof StageFloodlightBlockEntity lamp) {
            lamp.applySettings(with(lamp.getSettings(), name, newValue), controller, speakerActive);
        }
    }

    /**
     * Any capability value that is not matched maps to DISCO_SPREAD.
     */
    public static StageLightControlPacket.Action lightAction(int capability) {
        return switch (capability) {
            case POWER -> StageLightControlPacket.Action.ACTIVE;
            case SYNC -> StageLightControlPacket.Action.SYNC;
            case COLOR -> StageLightControlPacket.Action.COLOR;
            case BRIGHTNESS -> StageLightControlPacket.Action.BRIGHTNESS;
            case SPEED -> StageLightControlPacket.Action.SPEED;
            case BEAM_SIZE -> StageLightControlPacket.Action.BEAM_SIZE;
            case BEAM_RANGE -> StageLightControlPacket.Action.BEAM_RANGE;
            case EFFECT -> StageLightControlPacket.Action.EFFECT;
            default -> StageLightControlPacket.Action.DISCO_SPREAD;
        };
    }

    /**
     * Maps a capability to the record component that backs it for a kind: POWER is screenOn on LED
     * screens, COLOR is mainColorRgb on pixel lights, and SPEED is outputSpeedPercent on smoke
     * machines and rotationSpeedPercent on spotlights. EFFECT and any other flag fall to the
     * default branch.
     */
    private static String componentName(Kind kind, int capability) {
        return switch (capability) {
            case POWER -> kind == Kind.LED_SCREEN ? "screenOn" : "active";
            case SYNC -> "syncWithSpeaker";
            case COLOR -> kind == Kind.PIXEL_LIGHT ? "mainColorRgb" : "colorRgb";
            case BRIGHTNESS -> "brightnessPercent";
            case SPEED -> kind == Kind.SMOKE ? "outputSpeedPercent"
                    : kind == Kind.SPOTLIGHT ? "rotationSpeedPercent" : "speedPercent";
            case BEAM_SIZE -> "beamSizePercent";
            case BEAM_RANGE -> "beamRangeBlocks";
            default -> "";
        };
    }

    /**
     * Null when the record has no such component.
     */
    @Nullable
    public static Object component(Record settings, String name) {
        // Searches the components by name one at a time and returns the accessor's result, boxed
        // for primitives; a reflection failure surfaces as IllegalStateException.
        try {
            for (RecordComponent component : settings.getClass().getRecordComponents()) {
                if (component.getName().equals(name)) {
                    return component.getAccessor().invoke(settings);
                }
            }
            return null;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * A copy through the canonical constructor, so the record's range checks apply.
     */
    @SuppressWarnings("unchecked")
    public static <R extends Record> R with(R settings, String name, @Nullable Object value) {
        try {
            // Collects every component's type to select the canonical constructor, and every
            // current value except the named one, which is replaced by value; if no component has
            // that name, the copy equals the input.
            RecordComponent[] components = settings.getClass().getRecordComponents();
            Class<?>[] types = new Class<?>[components.length];
            Object[] values = new Object[components.length];
            for (int index = 0; index < components.length; index++) {
                types[index] = components[index].getType();
                values[index] = components[index].getName().equals(name)
                        ? value : components[index].getAccessor().invoke(settings);
            }
            // newInstance unboxes primitive components, so value must be the matching wrapper
            // type; set supplies a Boolean for POWER and SYNC and an Integer otherwise.
            return (R) settings.getClass().getDeclaredConstructor(types).newInstance(values);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
