package com.dorvavia.igurt;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Room DAO for the assigned positions; all calls block, so they run on the disk executor.
 */
@Dao
public interface PositionDao {

    @Query("SELECT * FROM Position")
    List<Position> getAll();

    @Insert
    void insertAll(Position... positions);

    @Delete
    void delete(Position position);

    @Query("SELECT * FROM Position WHERE trailertype = :trailertype AND side = :side AND position = :position AND id = :id")
    List<Position> getIgurtIdsAtPositionForTrailer(int trailertype, int side, int position, String id);
}
