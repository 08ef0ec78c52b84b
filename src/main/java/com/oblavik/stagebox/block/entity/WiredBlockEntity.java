/*
 * Base for the speaker and its wired devices. It keeps every loaded instance in one shared, weakly
 * held set that static lookups filter by class and level, and it tells the wire network when an
 * entity loads. It also supplies the update tag and packet that carry the full saved data to
 * clients. Subclasses call two helpers after a change: syncState marks the entity changed and
 * sends a block update, and setActiveProperty writes a boolean block-state property, on the server
 * only.
 */
package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/**
 * What the speaker and the devices of its wire network share: the loaded-entity registry, the
 * client update data, and saving and sending a change.
 */
public abstract class WiredBlockEntity extends BlockEntity {
    /** Loaded entities of both sides, weakly held; callers filter by kind and level. */
    private static final Set<WiredBlockEntity> LOADED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    protected WiredBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registered on load, on both sides, so lookups see an entity only once it has a level.
        LOADED.add(this);
        StageBoxSpeakerWireNetwork.markNetworkLoaded(this.level, this.worldPosition);
    }

    @Override
    public void setRemoved() {
        // Deregistered before the base removal, so no lookup returns an entity that is being torn
        // down.
        LOADED.remove(this);
        super.setRemoved();
    }

    static <T extends WiredBlockEntity> List<T> loaded(Class<T> type, @Nullable Level level) {
        List<T> loaded = new ArrayList<>();
        // Iterating a Collections.synchronizedSet needs a manual lock on the set; without it a
        // concurrent add or remove could break the loop.
        synchronized (LOADED) {
            for (WiredBlockEntity entity : LOADED) {
                // Levels are compared by identity, so a client level and a server level of the
                // same dimension never match.
                if (type.isInstance(entity) && !entity.isRemoved() && entity.getLevel() == level) {
                    loaded.add(type.cast(entity));
                }
            }
        }
        return loaded;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The whole saveWithoutMetadata output goes to clients, so every key saveAdditional
        // writes, including a spotlight's aim, reaches them.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so clients load exactly the saved
        // data.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    protected void syncState() {
        // Marks the entity changed so the chunk is saved even when level is still null.
        this.setChanged();
        if (this.level != null) {
            // Passing the same state as old and new changes nothing in the world but still sends
            // this entity's update packet to clients.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    protected void setActiveProperty(BooleanProperty property, boolean active) {
        BlockState state = this.getBlockState();
        // Writes only on the server and only when the state has the property and its value
        // differs, so repeated calls cost no block updates.
        if (this.level != null && !this.level.isClientSide() && state.hasProperty(property) && state.getValue(property) != active) {
            this.level.setBlock(this.worldPosition, state.setValue(property, active), Block.UPDATE_ALL);
        }
    }
}
