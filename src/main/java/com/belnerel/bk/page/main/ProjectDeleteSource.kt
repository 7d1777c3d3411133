/*
 * Deletes one project when subscribed. It runs the server request synchronously and, on an HTTP
 * success, writes the body to a file and parses it into a ProjectDeleteResult. It applies that
 * result to the local project table and emits the deleted project. A non-success response emits an
 * empty Optional. MainActivity.deleteProject wraps this in Single.create, which routes exceptions
 * thrown here to its error consumer.
 */
package com.belnerel.bk.page.main

import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.net.ProjectDeleteResult
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.util.LoginNavigator
import com.belnerel.bk.util.Optional

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import com.belnerel.bk.util.FileUtil

class ProjectDeleteSource(private val project: Project) : SingleOnSubscribe<Optional<Project>> {

    override fun subscribe(it: SingleEmitter<Optional<Project>>) {
        val response = BkApp.apiService.deleteProject(project).execute()
        if (response.isSuccessful) {
            val file = FileUtil.saveBytesToFile(response.body()!!.bytes(), "deleteProject")
            val deleteResult = BkApp
                    .objectMapper
                    .readValue(file, ProjectDeleteResult::class.java)
            BkDb.instance
                    .projectDao()
                    .deleteProject(deleteResult)

            it.onSuccess(Optional.of(deleteResult.project))
        } else {
            it.onSuccess(Optional.empty<Project>())
        }
    }
}
