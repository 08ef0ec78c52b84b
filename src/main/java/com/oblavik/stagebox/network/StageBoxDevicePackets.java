package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.PixelLightBlockEntity;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.block.entity.SparkFountainBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageFloodlightBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.block.entity.StageLightBlockEntity;
import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity.LedScreenSettings;
import com.oblavik.stagebox.device.StageBoxDeviceId;
import com.oblavik.stagebox.device.StageBoxDeviceId.Kind;
import com.oblavik.stagebox.floodlight.StageFloodlightSettings;
import com.oblavik.stagebox.light.StageLightType;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;
import com.oblavik.stagebox.pixel.PixelLightNetworkManager;
import com.oblavik.stagebox.pixel.PixelLightSettings;
import com.oblavik.stagebox.smoke.SmokeMachineSettings;
import com.oblavik.stagebox.spark.SparkFountainSettings;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.oblavik.stagebox.spotlight.TrackingSpotlightSettings;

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
 * The speaker's device manager: the Devices tab lists every device on the speaker's wire network,
 * sets one capability of one device with the speaker as its controller, and locates a device.
 */
public final class StageBoxDevicePackets {
    private static final int MAX_DEVICES = 256;

    private StageBoxDevicePackets() {
    }

    public enum Action { LIST, SET, LOCATE }

    /**
     * device is null for LIST; capability is one StageBoxDeviceId flag; value is read as a flag
     * (nonzero = on) for POWER, SYNC and SPREAD.
     */
    public record Request(BlockPos speakerPos, Action action, @Nullable StageBoxDeviceId device, int capability, int value)
            implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(StageBoxNetwork.deviceId("device_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> STREAM_CODEC =
                CustomPacketPayload.codec(Request::write, buffer -> read((FriendlyByteBuf) buffer));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.writeBlockPos(speakerPos);
            buffer.writeEnum(action);
            buffer.writeBoolean(device != null);
            if (device != null) {
                buffer.writeEnum(device.kind());
                buffer.writeBlockPos(device.pos());
            }
            buffer.writeVarInt(capability);
            buffer.writeInt(value);
        }

        private static Request read(FriendlyByteBuf buffer) {
            return new Request(buffer.readBlockPos(), buffer.readEnum(Action.class),
                    buffer.readBoolean() ? new StageBoxDeviceId(buffer.readEnum(Kind.class), buffer.readBlockPos()) : null,
                    buffer.readVarInt(), buffer.readInt());
        }

        /**
         * Ignored unless the sender has this speaker's menu open. LIST and SET answer with the
         * list, LOCATE with the outline of a device on the network.
         */
        public static void handle(Request request, ServerPlayer player) {
            if (player == null
                    || !(player.containerMenu instanceof StageBoxSpeakerMenu menu)
                    || !menu.getBlockPos().equals(request.speakerPos)
                    || !(player.level().getBlockEntity(request.speakerPos) instanceof StageBoxSpeakerBlockEntity speaker)) {
                return;
            }
            switch (request.action) {
                case LIST -> StageBoxNetwork.sendToPlayer(player, listState(speaker));
                case SET -> {
                    set(speaker, request.device, request.capability, request.value);
                    broadcastOpenMenus(player.level());
                }
                case LOCATE -> {
                    if (onNetwork(speaker, request.device)) {
                        StageBoxNetwork.sendToPlayer(player, new Locate(request.device.pos()));
                    }
                }
            }
        }
    }

    /**
     * A device as the list shows it; values a kind does not have are 0 or false.
     */
    public record DeviceState(StageBoxDeviceId id, boolean power, boolean sync, int color, int brightness, int speed,
            int beamSize, int beamRange, int effect, boolean spread) {
        private void write(FriendlyByteBuf buffer) {
            buffer.writeEnum(id.kind());
            buffer.writeBlockPos(id.pos());
            buffer.writeBoolean(power);
            buffer.writeBoolean(sync);
            buffer.writeInt(color);
            for (int number : new int[] {brightness, speed, beamSize, beamRange, effect}) {
                buffer.writeVarInt(number);
            }
            buffer.writeBoolean(spread);
        }

        private static DeviceState read(FriendlyByteBuf buffer) {
            return new DeviceState(new StageBoxDeviceId(buffer.readEnum(Kind.class), buffer.readBlockPos()),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.readInt(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readBoolean());
        }
    }

    public record ListState(BlockPos speakerPos, List<DeviceState> devices) implements CustomPacketPayload {
        public static final Type<ListState> TYPE = new Type<>(StageBoxNetwork.deviceId("device_list"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ListState> STREAM_CODEC =
                CustomPacketPayload.codec(ListState::write, buffer -> read((FriendlyByteBuf) buffer));

        public ListState {
            devices = List.copyOf(devices.subList(0, Math.min(devices.size(), MAX_DEVICES)));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.writeBlockPos(speakerPos);
            buffer.writeVarInt(devices.size());
            devices.forEach(device -> device.write(buffer));
        }

        private static ListState read(FriendlyByteBuf buffer) {
            BlockPos speakerPos = buffer.readBlockPos();
            int count = Math.min(buffer.readVarInt(), MAX_DEVICES);
            List<DeviceState> devices = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                devices.add(DeviceState.read(buffer));
            }
            return new ListState(speakerPos, devices);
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
     * Sends a fresh list to every player of the level whose open menu is a speaker's.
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
        return device != null && devices(speaker).stream().anyMatch(state -> state.id().equals(device));
    }

    /**
     * Lasers and disco balls, LED screen groups (by root), pixel light groups (by root), spotlights,
     * smoke machines, spark fountains and floodlights, in that order.
     */
    private static List<DeviceState> devices(StageBoxSpeakerBlockEntity speaker) {
        Level level = speaker.getLevel();
        StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network = StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker);
        List<DeviceState> devices = new ArrayList<>();
        for (StageLightBlockEntity light : network.stageLights()) {
            Kind kind = light.getLightType() == StageLightType.LASER ? Kind.LASER : Kind.DISCO;
            devices.add(new DeviceState(new StageBoxDeviceId(kind, light.getBlockPos()), light.isActive(),
                    light.isSyncWithSpeaker(), light.getColorRgb(), light.getBrightnessPercent(), light.getSpeedPercent(),
                    light.getBeamSizePercent(), light.getBeamRangeBlocks(), light.getEffect(), light.isDiscoWideSpread()));
        }
        Set<BlockPos> screenRoots = new HashSet<>();
        for (StageLedScreenBlockEntity screen : network.ledScreens()) {
            StageLedScreenBlockEntity.LedScreenGroupInfo group = screen.getCachedGroupInfo();
            BlockPos root = group == null ? screen.getBlockPos() : group.rootPos();
            if (screenRoots.add(root)) {
                addRecordState(devices, level, Kind.LED_SCREEN, root);
            }
        }
        network.pixelLightRoots().forEach(root -> addRecordState(devices, level, Kind.PIXEL_LIGHT, root));
        network.spotlights().forEach(device -> addRecordState(devices, level, Kind.SPOTLIGHT, device.getBlockPos()));
        network.smokeMachines().forEach(device -> addRecordState(devices, level, Kind.SMOKE, device.getBlockPos()));
        network.sparkFountains().forEach(device -> addRecordState(devices, level, Kind.SPARK, device.getBlockPos()));
        network.floodlights().forEach(device -> addRecordState(devices, level, Kind.FLOODLIGHT, device.getBlockPos()));
        return devices;
    }

    /**
     * Adds the state of a kind whose settings are a record, read through the component names of
     * {@link #component}; nothing when the block entity is gone.
     */
    private static void addRecordState(List<DeviceState> devices, Level level, Kind kind, BlockPos pos) {
        Record settings = settings(level, new StageBoxDeviceId(kind, pos));
        if (settings == null) {
            return;
        }
        int[] values = new int[7];
        int[] capabilities = {POWER, SYNC, COLOR, BRIGHTNESS, SPEED, BEAM_SIZE, BEAM_RANGE};
        for (int index = 0; index < capabilities.length; index++) {
            Object value = component(settings, component(kind, capabilities[index]));
            values[index] = value instanceof Boolean flag ? (flag ? 1 : 0) : value instanceof Integer number ? number : 0;
        }
        devices.add(new DeviceState(new StageBoxDeviceId(kind, pos), values[0] != 0, values[1] != 0, values[2], values[3],
                values[4], values[5], values[6], 0, false));
    }

    @Nullable
    private static Record settings(Level level, StageBoxDeviceId id) {
        BlockEntity entity = level.getBlockEntity(id.pos());
        if (entity instanceof StageLedScreenBlockEntity screen) {
            return screen.getSettings();
        }
        if (entity instanceof PixelLightBlockEntity) {
            PixelLightNetworkManager.PixelLightComponent group = PixelLightNetworkManager.findComponent(level, id.pos());
            return group == null ? null : group.settings(level);
        }
        if (entity instanceof TrackingSpotlightBlockEntity spotlight) {
            return spotlight.getSettings();
        }
        if (entity instanceof SmokeMachineBlockEntity machine) {
            return machine.getSettings();
        }
        if (entity instanceof SparkFountainBlockEntity fountain) {
            return fountain.getSettings();
        }
        return entity instanceof StageFloodlightBlockEntity lamp ? lamp.getSettings() : null;
    }

    /**
     * Applies one supported capability to one device on the speaker's network, with the speaker as
     * controller; anything else is refused.
     */
    private static void set(StageBoxSpeakerBlockEntity speaker, @Nullable StageBoxDeviceId device, int capability, int value) {
        // Kind.supports answers "any of" for a mask, so exactly one flag is required.
        if (device == null || Integer.bitCount(capability) != 1 || !device.kind().supports(capability)
                || !onNetwork(speaker, device)) {
            return;
        }
        Level level = speaker.getLevel();
        BlockPos controller = speaker.getBlockPos();
        boolean speakerActive = speaker.isActive();
        if (device.kind() == Kind.LASER || device.kind() == Kind.DISCO) {
            if (level.getBlockEntity(device.pos()) instanceof StageLightBlockEntity light) {
                light.applyControl(lightAction(capability), value, controller, speakerActive);
            }
            return;
        }
        Object newValue = capability == POWER || capability == SYNC ? (Object) (value != 0) : (Object) value;
        Record changed = with(settings(level, device), component(device.kind(), capability), newValue);
        BlockEntity entity = level.getBlockEntity(device.pos());
        if (entity instanceof StageLedScreenBlockEntity screen) {
            StageLedScreenBlockEntity.applySettingsForGroup(screen, (LedScreenSettings) changed, controller, speakerActive);
        } else if (entity instanceof PixelLightBlockEntity root && changed instanceof PixelLightSettings pixel) {
            PixelLightBlockEntity.applySettingsForGroup(root,
                    pixel.syncWithSpeaker() ? pixel.withActive(speakerActive) : pixel, controller);
        } else if (entity instanceof TrackingSpotlightBlockEntity spotlight) {
            spotlight.applySettings((TrackingSpotlightSettings) changed, controller, speakerActive);
        } else if (entity instanceof SmokeMachineBlockEntity machine) {
            machine.applySettings((SmokeMachineSettings) changed, controller, speakerActive);
        } else if (entity instanceof SparkFountainBlockEntity fountain) {
            fountain.applySettings((SparkFountainSettings) changed, controller, speakerActive);
        } else if (entity instanceof StageFloodlightBlockEntity lamp) {
            lamp.applySettings((StageFloodlightSettings) changed, controller, speakerActive);
        }
    }

    /**
     * The light control action for one capability flag a light kind supports.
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
            // SPREAD, the one flag left that a light kind supports.
            default -> StageLightControlPacket.Action.DISCO_SPREAD;
        };
    }

    /**
     * The settings record component that holds a capability for a kind.
     */
    private static String component(Kind kind, int capability) {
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
     * The value of a settings record's component by name, or null when it has none.
     */
    @Nullable
    public static Object component(Record settings, String name) {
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
     * A copy of a settings record with one component replaced, built through its canonical
     * constructor, so the record's own range checks apply.
     */
    @SuppressWarnings("unchecked")
    public static <R extends Record> R with(R settings, String name, @Nullable Object value) {
        try {
            RecordComponent[] components = settings.getClass().getRecordComponents();
            Class<?>[] types = new Class<?>[components.length];
            Object[] values = new Object[components.length];
            for (int index = 0; index < components.length; index++) {
                types[index] = components[index].getType();
                values[index] = components[index].getName().equals(name)
                        ? value : components[index].getAccessor().invoke(settings);
            }
            return (R) settings.getClass().getDeclaredConstructor(types).newInstance(values);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
