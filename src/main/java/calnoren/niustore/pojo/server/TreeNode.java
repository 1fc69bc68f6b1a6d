package calnoren.niustore.pojo.server;

/**
 * 树节点. Services only declare lists of it and never fill them, so it has no members.
 */
public class TreeNode {
}
