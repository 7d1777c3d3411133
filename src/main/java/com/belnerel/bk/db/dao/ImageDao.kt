/*
 * Room DAO for bk_image that soft-deletes: the delete queries only rewrite operator_type to 2 with
 * a new update_time and version, and every read skips such rows.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.db.table.Image
import io.reactivex.Single

@Dao
abstract class ImageDao {

    @Insert
    abstract fun insert(image: Image)

    @Update
    abstract fun update(Image:Image)

    @Insert
    abstract fun insert(image: List<Image>)

    @Query("select * from bk_image where image_name = :imageName and operator_type != 2")
    abstract fun queryImageByName(imageName:String) :Image

    /**
     * Returns how many rows were marked; rows already at 2 keep their first update_time and
     * version, so a repeat call returns 0.
     */
    @Query("update bk_image set update_time =:updateTime,version = :version,operator_type = 2 where image_name =:imageName and operator_type !=2")
    abstract fun deleteImageByName(imageName:String,updateTime:String,version:Long) :Int

    @Query("update bk_image set update_time =:updateTime,version = :version,operator_type = 2 where foreign_id =:foreignId and operator_type !=2")
    abstract fun deleteImageByForeignId(foreignId:String,updateTime:String,version:Long) :Int


    /**
     * Only live rows whose upload_state is 0 for this exact user and group pair.
     */
    @Query("select * from bk_image where user_id = :userId and group_id = :groupId and operator_type != 2 and upload_state = 0 ")
    abstract fun queryUploadImage(userId:String,groupId:String) :List<Image>

    @Query("select * from bk_image where foreign_id = :foreignId and operator_type != 2")
    abstract fun getImageByForeignId(foreignId: String):Single<List<Image>>
}
