/*
 * Tests how each sync operation narrows itself to one child key through operationForChild, for
 * overwrite, merge, user-write acknowledgement and listen-complete. While an operation's path is
 * non-empty, asking for a child drops the path's front key, and the tests show what happens when
 * the given key does not match it. Once the path is empty, the operation's own payload (snapshot,
 * compound write or affected tree) is narrowed to the child instead. Results are checked through
 * toString text, object identity with assertSame, null results and thrown AssertionErrors.
 */
package app.sync.operation;

import static app.sync.operation.OperationSource.SERVER;
import static app.sync.operation.OperationSource.USER;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import core.CompoundWrite;
import core.Path;
import snapshot.ChildKey;
import snapshot.Node;
import util.ImmutableTree;

public class OperationTest {
    /**
     * Shared keys: A and B build the operation paths, and X is a key that is either off the path
     * or present only in the payload.
     */
    private static final ChildKey A = new ChildKey("a");
    private static final ChildKey B = new ChildKey("b");
    private static final ChildKey X = new ChildKey("x");

    /**
     * Builds a tree with a null value and exactly one child, so nested calls spell out a single
     * branch; for example tree(X, tree(B, leaf)) holds leaf at x/b.
     */
    private static <T> ImmutableTree<T> tree(ChildKey key, ImmutableTree<T> child) {
        return new ImmutableTree<>(null, singletonMap(key, child));
    }

    @Test
    public void overwriteDropsThePathFrontThenTakesTheChildsSnapshot() {
        Node one = new Node(1);
        Node root = new Node(singletonMap(A, one));
        Operation op = new OverwriteOperation(SERVER, new Path(A, B), root);
        // A fresh key equal to A still matches, so the front of /a/b is dropped to give /b, and
        // the snapshot stays whole because the path is not yet empty.
        assertEquals("Overwrite { path=/b, source=SERVER, snapshot={a=1} }",
                     op.operationForChild(new ChildKey("a")).toString());
        // At the empty path the snapshot itself is narrowed: A gives the very node stored under a,
        // and the absent X gives Node.EMPTY rather than null.
        Operation atRoot = new OverwriteOperation(USER, Path.empty(), root);
        assertSame(one, ((OverwriteOperation) atRoot.operationForChild(A)).getSnapshot());
        assertSame(Node.EMPTY, ((OverwriteOperation) atRoot.operationForChild(X)).getSnapshot());
    }

    @Test
    public void mergeGivesTheChildsPartOrNull() {
        CompoundWrite writes = new CompoundWrite(tree(X, new ImmutableTree<>(new Node("v"))));
        Operation atA = new MergeOperation(USER, new Path(A), writes);
        // Path /a asked for X gives null, because the merge lies entirely under a.
        assertNull(atA.operationForChild(X));
        // A matching key moves the merge to the empty path and keeps the same writes.
        assertEquals("Merge { path=/, source=USER, children=" + writes + " }",
                     atA.operationForChild(new ChildKey("a")).toString());
        Operation atRoot = new MergeOperation(SERVER, Path.empty(), writes);
        // At the root, a child whose write is complete ("v" at x) becomes an overwrite with that
        // node and keeps the source.
        assertEquals("Overwrite { path=/, source=SERVER, snapshot=v }",
                     atRoot.operationForChild(X).toString());
        // A child with no writes under it at all yields null, not an empty merge.
        assertNull(atRoot.operationForChild(A));
    }

    @Test
    public void mergeAtRootKeepsDeeperWritesAsAMergeAndAWholeWriteCoversEachChild() {
        // The only write sits at x/b, so x's part has no complete node of its own.
        CompoundWrite deeper = new CompoundWrite(tree(X, tree(B, new ImmutableTree<>(new Node(2)))));
        Operation child = new MergeOperation(USER, Path.empty(), deeper).operationForChild(X);
        // Such a child therefore stays a merge, and its writes now start at b.
        assertTrue(child instanceof MergeOperation);
        assertEquals("2", ((MergeOperation) child).getChildren()
                                                  .childCompoundWrite(new Path(B))
                                                  .getCompleteNode()
                                                  .toString());

        // A single write at the root that covers everything: a holds b = 3.
        Node whole = new Node(singletonMap(A, new Node(singletonMap(B, new Node(3)))));
        Operation merge = new MergeOperation(USER, Path.empty(), new CompoundWrite(new ImmutableTree<>(whole)));
        // Under a complete write every child becomes an overwrite: a gets its subtree {b=3}, and
        // the absent X gets Node.EMPTY.
        assertEquals("Overwrite { path=/, source=USER, snapshot={b=3} }", merge.operationForChild(A).toString());
        assertSame(Node.EMPTY, ((OverwriteOperation) merge.operationForChild(X)).getSnapshot());
    }

    @Test
    public void ackDropsThePathFrontThenNarrowsTheAffectedTree() {
        ImmutableTree<Boolean> atB = new ImmutableTree<>(true);
        Operation op = new AckUserWriteOperation(new Path(A), tree(X, tree(B, atB)), true);
        // The matching front key gives the empty path while the affected tree and the revert flag
        // are unchanged, as the expected string shows.
        Operation atRoot = op.operationForChild(A);
        assertEquals("AckUserWrite { path=/, revert=true, affectedTree=ImmutableTree { value=null, children="
                     + "{x=ImmutableTree { value=null, children={b=ImmutableTree { value=true, children={} }} }} } }",
                     atRoot.toString());
        AckUserWriteOperation x = (AckUserWriteOperation) atRoot.operationForChild(X);
        assertTrue(x.getPath().isEmpty());
        // Narrowing at the empty path descends into x's subtree, so b still holds the original atB
        // node.
        assertSame(atB, x.getAffectedTree().subtree(new Path(B)));
        // A key absent from the affected tree yields an ack with an empty tree rather than null.
        assertTrue(((AckUserWriteOperation) atRoot.operationForChild(A)).getAffectedTree().isEmpty());
        Operation all = new AckUserWriteOperation(Path.empty(), new ImmutableTree<>(true), false);
        // A true value at the root covers every child, so the operation returns itself.
        assertSame(all, all.operationForChild(X));
    }

    @Test
    public void ackRejectsAnUnrelatedChildAndOverlappingPaths() {
        Operation atA = new AckUserWriteOperation(new Path(A), new ImmutableTree<>(true), false);
        // Unlike merge, a key that does not match the front of the path fails an assertion instead
        // of returning null.
        assertThrows(AssertionError.class, () -> atA.operationForChild(X));
        // Both the root and its child a are marked true; narrowing such an overlapping tree fails
        // an assertion.
        ImmutableTree<Boolean> overlapping = new ImmutableTree<>(true, singletonMap(A, new ImmutableTree<>(true)));
        Operation atRoot = new AckUserWriteOperation(Path.empty(), overlapping, false);
        assertThrows(AssertionError.class, () -> atRoot.operationForChild(A));
    }

    @Test
    public void listenCompleteComesOnlyFromTheServerAndDropsThePathFront() {
        Operation op = new ListenCompleteOperation(SERVER, new Path(A, B));
        // The key is not checked against the path: X on /a/b still drops the front and gives /b.
        assertEquals("ListenComplete { path=/b, source=SERVER }", op.operationForChild(X).toString());
        // After a and b the path is empty, and a further child keeps the operation at the root.
        assertEquals("ListenComplete { path=/, source=SERVER }",
                     op.operationForChild(A).operationForChild(B).operationForChild(X).toString());
        assertTrue(USER.isFromUser());
        // USER reports isFromUser, and the constructor rejects a listen-complete from that source.
        assertThrows(AssertionError.class, () -> new ListenCompleteOperation(USER, Path.empty()));
    }
}
