/*
 * Holds one tree walker and a root walker that hands each window's tree to it.
 */
package solritor;

public class ViewWalkers {

    private final ViewTreeWalker treeWalker = new ViewTreeWalker();
    private final RootViewWalker rootWalker = new RootViewWalker(treeWalker);

    public ViewWalker getTreeWalker() {
        return treeWalker;
    }

    public ViewWalker getRootWalker() {
        return rootWalker;
    }
}
