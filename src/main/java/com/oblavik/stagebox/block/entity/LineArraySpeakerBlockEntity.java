/*
 * Keeps the per-block state of a line array speaker cabinet: its transform, a cached collision
 * shape and its entry in LineArrayCollisionIndex. The transform comes from saved data or, when
 * none is saved, from the block's TILT property. It is changed through setTransform, which marks
 * the entity dirty and, on the server, pushes the saved data to clients. The collision shapes are
 * rebuilt lazily whenever the transform or the FACING property differs from the values they were
 * last built for. The level, load and removal hooks keep the entity registered in the collision
 * index while it is live.
 */
package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.LineArraySpeakerBlock;
import com.oblavik.stagebox.linearray.LineArrayCollision;
import com.oblavik.stagebox.linearray.LineArrayCollisionIndex;
import com.oblavik.stagebox.linearray.LineArrayTransform;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class LineArraySpeakerBlockEntity extends BlockEntity {

    /**
     * Random per instance and never saved, so every construction, including a reload from disk,
     * gets a new token.
     */
    private final UUID editorToken = UUID.randomUUID();

    private LineArrayTransform transform;
    /**
     * Transform and facing that the cached shapes were built for; both start null, so the first
     * collision query always builds the shapes.
     */
    private LineArrayTransform collisionTransform;
    private Direction collisionFacing;
    private VoxelShape localCollision;
    private VoxelShape worldCollision;

    public LineArraySpeakerBlockEntity(BlockPos pos, BlockState blockState) {
        super(StageBox.LINE_ARRAY_SPEAKER_BLOCK_ENTITY.get(), pos, blockState);
        this.transform = legacyTransform(blockState);
    }

    private static LineArrayTransform legacyTransform(BlockState blockState) {
        // Fallback transform: every component is zero except the second, which is TILT times -5,
        // so TILT 2 gives -10.
        return new LineArrayTransform(0.0F, -blockState.getValue(LineArraySpeakerBlock.TILT) * 5.0F, 0.0F, 0.0F, 0.0F, 0.0F);
    }

    public UUID getEditorToken() {
        return this.editorToken;
    }

    public LineArrayTransform getTransform() {
        return this.transform;
    }

    public VoxelShape getLocalCollision() {
        Direction facing = getBlockState().getValue(LineArraySpeakerBlock.FACING);
        // A null collisionTransform never equals the current transform, which forces the initial
        // build; the world shape is rebuilt alongside so the two caches never disagree.
        if (!this.transform.equals(this.collisionTransform) || facing != this.collisionFacing) {
            this.localCollision = LineArrayCollision.shape(facing, this.transform);
            this.worldCollision = this.localCollision.move(this.worldPosition.getX(), this.worldPosition.getY(), this.worldPosition.getZ());
            this.collisionTransform = this.transform;
            this.collisionFacing = facing;
        }
        return this.localCollision;
    }

    public VoxelShape getWorldCollision() {
        // Called only to refresh the cache; worldCollision is otherwise null before the first
        // query.
        getLocalCollision();
        return this.worldCollision;
    }

    @Override
    public void setLevel(Level level) {
        // Removing before super and adding after means the index entry is refreshed with the new
        // level assigned.
        LineArrayCollisionIndex.remove(this);
        super.setLevel(level);
        LineArrayCollisionIndex.add(this);
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        LineArrayCollisionIndex.add(this);
    }

    @Override
    public void setRemoved() {
        LineArrayCollisionIndex.remove(this);
        super.setRemoved();
    }

    public void setTransform(LineArrayTransform transform) {
        // An equal transform is ignored, so repeated edits do not dirty the chunk or resend data.
        if (this.transform.equals(transform)) {
            return;
        }
        this.transform = transform;
        setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            // Old and new state are the same block state; the call is made so clients receive the
            // block entity data carrying the new transform.
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("CabinetTransform", CompoundTag.CODEC, this.transform.save());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Data with no CabinetTransform entry falls back to the transform derived from TILT.
        this.transform = input.read("CabinetTransform", CompoundTag.CODEC)
                .map(LineArrayTransform::load)
                .orElseGet(() -> legacyTransform(getBlockState()));
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved data, including CabinetTransform, so clients rebuild the same
        // transform and collision shape.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
