/*
 * Describes a workspace layout by id, title and tab count, with equality, hashing and text output
 * built from all three values.
 */
package com.solvolio.workspace.model

class WorkspaceLayoutInfo(val id: String, var title: String, var numberOfTabs: Int) {
    override fun equals(other: Any?) : Boolean {
        return (other === this) ||
                (other is WorkspaceLayoutInfo &&
                    this.id == other.id &&
                    this.title == other.title &&
                    this.numberOfTabs == other.numberOfTabs)
    }

    override fun hashCode(): Int {
        // Title and numberOfTabs are mutable, so changing them after the object is stored in a
        // hashed collection changes its hash code and it can no longer be found there.
        return (this.id.hashCode() * 31 + this.title.hashCode()) * 31 + this.numberOfTabs.hashCode()
    }

    override fun toString(): String {
        return "WorkspaceLayoutInfo(id=$id, title=$title, numberOfTabs=$numberOfTabs)"
    }
}
