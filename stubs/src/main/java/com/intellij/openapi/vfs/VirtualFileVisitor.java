// Stand-in of the host platform: visits a tree of files; each visit says whether to go on, skip the
// children, or stop up to a given ancestor.
package com.intellij.openapi.vfs;

public abstract class VirtualFileVisitor<T> {
    public static final Result CONTINUE = new Result(null, false);
    public static final Result SKIP_CHILDREN = new Result(null, true);

    public static final class Result {
        public final VirtualFile skipToParent;
        public final boolean skipChildren;

        private Result(VirtualFile skipToParent, boolean skipChildren) {
            this.skipToParent = skipToParent;
            this.skipChildren = skipChildren;
        }
    }

    protected static Result skipTo(VirtualFile parentToSkipTo) {
        return new Result(parentToSkipTo, true);
    }

    public boolean visitFile(VirtualFile file) {
        return true;
    }

    public Result visitFileEx(VirtualFile file) {
        return visitFile(file) ? CONTINUE : SKIP_CHILDREN;
    }

    public void afterChildrenVisited(VirtualFile file) {
    }
}
