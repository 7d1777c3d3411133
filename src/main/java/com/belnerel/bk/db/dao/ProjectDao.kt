/*
 * Room data access for projects: lookups by id, group and book set, a max order query, a same-name
 * check, and writes for insert, update, reordering, deletion and restore. Rows with operator_type
 * 2 are left out of normal reads. queryDeleteProjectById reads only those rows, and restore sets
 * them back to 1 by matching the update_time they were given. deleteProject writes the project,
 * its trades and a recycle bin entry in one transaction.
 */
package com.belnerel.bk.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.belnerel.bk.bean.net.ProjectDeleteResult
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Project
import io.reactivex.Single

@Dao
abstract class ProjectDao {
    @Insert
    abstract fun insert(project: Project)

    @Update
    abstract fun update(project: Project)

    @Update
    abstract fun update(projectList: List<Project>)

    @Query("select * from bk_project where project_id = :projectId and operator_type != 2")
    abstract fun queryForProjectId(projectId: String): Single<Project>

    /**
     * Highest order_num among the group's projects whose operator_type is not 2.
     */
    @Query("select max(order_num) from bk_project where group_id = :groupId and operator_type != 2")
    abstract fun getMaxOrder(groupId: String): Int

    @Query("select * from bk_project where project_id = :projectId and operator_type = 2")
    abstract fun queryDeleteProjectById(projectId: String): Project?

    @Query("select * from bk_project where group_id= :groupId and operator_type != 2 order by order_num")
    abstract fun queryAllProject(groupId: String):Single<List<Project>>

    /**
     * Sorted by order_num ascending, the field saveOrder writes back.
     */
    @Query("select * from bk_project where group_id = :groupId and book_set_id = :bookSetId  and operator_type != 2 order by order_num")
    abstract fun getProjectsInBookSet(groupId: String,bookSetId: String):Single<List<Project>>

    fun queryAllProjectInBookSet(groupId: String, bookSetId: String): Single<List<Project>> = getProjectsInBookSet(groupId, bookSetId)

    /**
     * Unlike getProjectsInBookSet this query has no order by, so rows come back in whatever order
     * SQLite returns.
     */
    @Query("select * from bk_project where group_id = :groupId and book_set_id = :bookSetId and project_state = :state and operator_type != 2")
    abstract fun getProjectsWithStatusInBookSet(groupId: String,bookSetId:String,state:Int):Single<List<Project>>

    /**
     * selfProjectId excludes the project being edited, so keeping its own name is not reported as
     * a clash; returns one match or null.
     */
    @Query("select * from bk_project where group_id = :groupId and book_set_id =:bookSetId and project_id != :selfProjectId and project_name =:name and operator_type != 2")
    abstract fun querySameNameProject(groupId: String,bookSetId:String,selfProjectId:String,name:String):Project?

    @Query("update bk_project set operator_type = 1, version = :version,update_time = :updateTime where operator_type = 2 and update_time =:deleteTime and group_id =:groupId")
    abstract fun restore(updateTime: String, version: Long, deleteTime: String,groupId: String)

    /**
     * A null list still opens and commits an empty transaction; otherwise all projects are updated
     * together.
     */
    fun saveOrder(projectList:List<Project>?){
        BkDb.getInstance().runInTransaction {
            if(projectList!=null){
                update(projectList)
            }
        }
    }

    fun addModifyProject(project:Project?,isModify:Boolean){
        BkDb.getInstance().runInTransaction {
            if(project!=null){
                if(isModify){
                    update(project)
                }else{
                    insert(project)
                }
            }
        }
    }

    /**
     * Each part of the result is optional. The parts that are present are written together, so the
     * project update, the trade updates and the recycle bin insert commit or roll back as one.
     */
    fun deleteProject( projectDeleteResult: ProjectDeleteResult){
        BkDb.getInstance().runInTransaction {
            val project = projectDeleteResult.project
            if(project!=null){
                update(project)
            }
            val tradeList = projectDeleteResult.tradeList
            if(tradeList!=null){
                val tradeDao = BkDb.getInstance().tradeDao()
                tradeDao.update(tradeList)
            }
            val recycleBin = projectDeleteResult.recycleBin
            if(recycleBin!=null){
                val recycleBinDao = BkDb.getInstance().recycleBinDao()
                recycleBinDao.insert(recycleBin)
            }

        }
    }

}
