package hec.rss.client.graph.tree;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

/**
 * A layout for nodes in a tree.
 */
public class TreeLayout<T> {

    /**
     * With SOUTH, deeper levels get smaller y values in the second walk.
     */
    private Orientation orientation = Orientation.SOUTH;

    /**
     * The minimum distance horizontally between nodes in the layout.
     */
    private int nodeSpacing = 10;

    /** Used in the bookkeeping of of the first walk.*/
    private LinkedList<TreeNode> levelNodes = new LinkedList<>();

    private TreeNode<T> root;

    /** Used to translate the tree into the coordinate system of the graph.*/
    private double offsetX = 0, offsetY = 0;

    /** The maximum depth to layout the tree to.*/
    private int maxDepth = Integer.MAX_VALUE;

    /** The vertical distance between levels.*/
    private double levelSpacing = 10.0;

    /**
     * Spans -1e8 to 1e8 on both axes; a node placed outside it stops the second walk.
     */
    private Rectangle2D.Double bounds = new Rectangle2D.Double(-1e8, -1e8, 2e8, 2e8);

    /**
     * @param root the root of the tree to layout.
     */
    public TreeLayout(TreeNode<T> root){
        this.root = root;
    }

    /**
     * Calculates the layout from the tree
     */
    public void layout(){
        final double offsetX, offsetY;
        final TreeNode node = this.root;
        final TreeLayout layout = this;

        // Must run before the offset is read, because it fills in the root's relative position.
        firstWalk(node, 0);

        // Determine the offset of the whole tree
        if(layout.orientation ==  Orientation.NORTH || 
        		layout.orientation ==  Orientation.SOUTH) {
            // Keeps the root at its current coordinates: its relative position is subtracted here
            // and added back in the second walk. Example: root x 100 with position 25 gives
            // offsetX 75, so the root lands at 100 again.
            offsetX = node.getPosX() - node.position;
            offsetY = node.getPosY();
        }
        else{
            offsetX = node.getPosX();
            // For EAST and WEST the second walk subtracts position from y, so adding it here
            // cancels that.
            offsetY = node.getPosY() + node.position;
        }
        layout.offsetX = offsetX;
        layout.offsetY = offsetY;

        layout.secondWalk(node, 0, 0);
    }

    /**
     * Records the node as the most recently placed node at the specified level.
     *
     * <p>
     * This has nothing whatsoever to do with the actual tree structure, it is only
     * use for bookkeeping internally.
     * </p>
     *
     * @param parentLevel the level the node resides in.
     * @param parent the node to record.
     */
    private void setLevelNode(int parentLevel, TreeNode parent){

        // Pads with nulls so any level can be set; a level reached for the first time reads as
        // null.
        if(parentLevel >= levelNodes.size()){
            for(int i = levelNodes.size(); i <= parentLevel; i++){
                levelNodes.add(null);
            }
        }
        levelNodes.set(parentLevel, parent);

    }

    /**
     * Gets the node at the specified level.
     *
     * @return the last node placed in the list for the specified level, or null, if no node for that level has been added.
     */
    private TreeNode getLevelNode(int level){

        if(level >= levelNodes.size()){
            return null;
        } else{
            return levelNodes.get(level);
        }

    }

    private void firstWalk(TreeNode node, int level){
        double positionLeft;

        // Links the node to the previous node visited at this level, which may sit in another
        // subtree; apportion uses it as the left neighbour.
        node.thread = getLevelNode(level);
        setLevelNode(level, node);

        // Reset because the values from an earlier layout call must not leak into this one.
        node.modifier = 0;

        // Nodes at maxDepth are treated as leaves, so their subtrees are never walked.
        if(node.isLeaf() || level == this.maxDepth){

            if(node.hasPrevSibling()){
                positionLeft = node.getPrevSibling().position;
                // Places the node nodeSpacing plus a fixed 10.0 right of its previous sibling;
                // with the default spacing the gap is 20.
                node.position = positionLeft + this.nodeSpacing + 10.0;
            } else{
                node.position = 0.0;
            }
            return;
        }

        TreeNode leftmostChild = node.getLeftmostChild();
        TreeNode rightmostChild;

        rightmostChild = leftmostChild;
        this.firstWalk(rightmostChild, level + 1);

        // Continue until there are no more siblings.
        while(rightmostChild.hasNextSibling()){
            rightmostChild = rightmostChild.getNextSibling();
            this.firstWalk(rightmostChild, level + 1);
        }

        // We're done for the children of this node, so position it between the
        // leftmost and rightmost children of this node.
        double midpointPositionX = (leftmostChild.position + rightmostChild.position) / 2f;
        
        if(node.hasPrevSibling()){
            positionLeft = node.getPrevSibling().position;
            node.position = positionLeft + this.nodeSpacing + 10.0;

            // Shift applied to all descendants in the second walk. Example: position 40 over a
            // children midpoint of 15 gives modifier 25.
            node.modifier = node.position - midpointPositionX;

            apportion(node, level);
        } else{
        	 // A first child is centred over its own children and keeps modifier 0.
        	 node.position = midpointPositionX;
        }

    }

    /**
     * Shifts nodes apart if their subtrees come closer than the minimum spacing.
     */
    private void apportion(TreeNode node, int level){


        TreeNode leftmost = node.getLeftmostChild();
        TreeNode neighbor = leftmost.thread;

        int compareDepth = 1;
        // Contour comparison never goes below the levels laid out under maxDepth.
        final double depthToStop = this.maxDepth - level;

        while(leftmost != null && neighbor != null && compareDepth <= depthToStop){

            double ancenstorLeftmostOffsetAccum = 0, ancestorNeighborOffsetAccum = 0;

            TreeNode ancestorLeftmostNode = leftmost;
            TreeNode ancestorNeighborNode = neighbor;

            // Climbs compareDepth levels on both sides, summing modifiers so both contours are
            // compared on the same scale; a neighbour chain that runs out of parents adds 0.
            for(int j = 0; j < compareDepth; j++){

                ancestorLeftmostNode = ancestorLeftmostNode.getParent();
                ancestorNeighborNode = ancestorNeighborNode.getParent();

                ancenstorLeftmostOffsetAccum += ancestorLeftmostNode.modifier;
                ancestorNeighborOffsetAccum += ancestorNeighborNode == null ? 0 : ancestorNeighborNode.modifier;
            }


            // Positive when the neighbour's contour plus 20.0 of margin reaches past this
            // subtree's leftmost contour.
            double distance = ((neighbor.position + ancestorNeighborOffsetAccum + 10.0 + 10.0) - (leftmost.position + ancenstorLeftmostOffsetAccum));

            if(distance > 0) {
                TreeNode tmp = node;
                int leftSiblings = 0;
                // Counts siblings back from node; reaching null means the neighbour ancestor is no
                // sibling, and apportion then stops.
                while (tmp != null && tmp != ancestorNeighborNode) {
                    leftSiblings++;
                    tmp = tmp.getPrevSibling();
                }

                if (tmp != null) {
                    double portion = distance / leftSiblings;
                    tmp = node;
                    while (tmp != ancestorNeighborNode) {

                        tmp.position += distance;
                        tmp.modifier += distance;
                        distance -= portion;

                        tmp = tmp.getPrevSibling();
                    }
                } else {
                    return;
                }

            }

            compareDepth++;

            // Moves one level down the contour; when the contour ends at a leaf, the whole subtree
            // is searched for a node at the new depth.
            if(leftmost.isLeaf()){
                leftmost = findNodeAtDepth(node, 0, compareDepth);
            }
            else{
                leftmost = leftmost.getLeftmostChild();
            }
            neighbor = leftmost == null ? null : leftmost.thread;
        }
    }

    /**
     * Finds the left most node the specified depth below the passed in node.
     *
     * @param depth  the depth to target, counts downward, not up from the root.
     * @return null if the subtree does not reach that depth.
     */
    private TreeNode findNodeAtDepth(TreeNode node, int currentDepth, int depth){

        if(currentDepth >= depth){
            return node;
        }
        if(node.isLeaf()){
            return null;
        }

        node = node.getLeftmostChild();
        TreeNode nodeAtDepth = findNodeAtDepth(node, currentDepth + 1, depth);

        while(nodeAtDepth == null && node.hasNextSibling()){

            node = node.getNextSibling();

            nodeAtDepth = findNodeAtDepth(node, currentDepth + 1, depth);

        }

        return nodeAtDepth;
    }

    /**
     * @param node the currently visited node.
     * @return false if and only if any node has been filtered, true otherwise.
     */
    private boolean secondWalk(TreeNode<T> node, int level, double offset){

        boolean canContinue = true;

        // Levels past maxDepth are not placed and still report true.
        if(level <= this.maxDepth) {
            final double finalPosX, finalPosY;
            if (orientation == Orientation.NORTH) {
                finalPosX = this.offsetX + node.position + offset;
                finalPosY = this.offsetY + level * levelSpacing;
            } else if (orientation == Orientation.SOUTH) {
                finalPosX = this.offsetX + node.position + offset;
                finalPosY = this.offsetY - level * levelSpacing;
            } else if (orientation == Orientation.EAST) {
                finalPosX = this.offsetX + level * levelSpacing;
                finalPosY = this.offsetY - node.position + offset;
            } else {
                finalPosX = this.offsetX - level * levelSpacing;
                finalPosY = this.offsetY - node.position + offset;
            }

            // An out-of-bounds node keeps its old coordinates, and false is passed up so no
            // further nodes are visited.
            if (isInBounds(finalPosX, finalPosY)) {
                node.setPosX(finalPosX);
                node.setPosY(finalPosY);

                if (!node.isLeaf()) {
                    // Children receive the parent's modifier on top of the inherited offset;
                    // siblings keep the offset unchanged.
                    canContinue = secondWalk(node.getFirstChild(), level + 1, offset + node.modifier);
                }

                if (canContinue && node.hasNextSibling()) {
                    canContinue = secondWalk(node.getNextSibling(), level, offset);
                }
            } else {
                canContinue = false;
            }
        }
        return canContinue;
    }

    /**
     * @return true if and only if the point is within the bounds of the graph.
     */
    private boolean isInBounds(double x, double y){

        return bounds.contains(x, y);
    }
}
