/*
 * Builds an in-memory tree of template categories from slash-separated paths. findOrCreateNode
 * creates any missing ancestors by recursion, records every node by its full path in nodesByPath
 * and hangs top-level nodes under a nameless root at level -1. Callers fill each node's templates
 * list; collectTemplates gathers a whole subtree depth-first and logTree writes the structure to
 * the debug log.
 */
package com.example.Tobaccoprinter.manager;

import android.util.Log;

import com.example.Tobaccoprinter.model.TemplateManifestEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类层次结构管理器
 */
public class CategoryHierarchyManager {

    /**
     * level counts the separators in fullPath, so a top-level category is 0, one below the root's
     * -1.
     */
    public static class CategoryNode {
        public String name;
        public String fullPath;
        public List<CategoryNode> children;
        public List<TemplateManifestEntry> templates;
        public int level;

        public CategoryNode(String name, String fullPath, int level) {
            this.name = name;
            this.fullPath = fullPath;
            this.level = level;
            this.children = new ArrayList<>();
            this.templates = new ArrayList<>();
        }

        @Override
        public String toString() {
            return "CategoryNode{" +
                    "name='" + name + '\'' +
                    ", fullPath='" + fullPath + '\'' +
                    ", level=" + level +
                    ", children=" + children.size() +
                    ", templates=" + templates.size() +
                    '}';
        }
    }

    public CategoryNode rootNode;
    public Map<String, CategoryNode> nodesByPath;

    public CategoryHierarchyManager() {
        // The root is a sentinel and is never put into nodesByPath, so a lookup of "" does not
        // return it.
        this.rootNode = new CategoryNode("", "", -1);
        // LinkedHashMap keeps nodes in creation order when iterated.
        this.nodesByPath = new LinkedHashMap<>();
    }

    public final CategoryNode findOrCreateNode(String categoryPath) {
        // A repeated path returns the same node, so it is never added twice to its parent's
        // children.
        if (nodesByPath.containsKey(categoryPath)) {
            return nodesByPath.get(categoryPath);
        }

        // Example: "A/B/C" gives name "C", level 2 and parent path "A/B", which recursion
        // resolves, creating "A" at level 0 under the root if needed.
        String[] parts = categoryPath.split("/");
        String nodeName = parts[parts.length - 1];
        int level = parts.length - 1;

        CategoryNode newNode = new CategoryNode(nodeName, categoryPath, level);
        nodesByPath.put(categoryPath, newNode);

        CategoryNode parentNode;
        if (parts.length > 1) {
            StringBuilder parentPathBuilder = new StringBuilder();
            for (int i = 0; i < parts.length - 1; i++) {
                if (i > 0) parentPathBuilder.append("/");
                parentPathBuilder.append(parts[i]);
            }
            String parentPath = parentPathBuilder.toString();
            parentNode = findOrCreateNode(parentPath);
        } else {
            parentNode = rootNode;
        }

        // The child is appended only after its parent is resolved, so each children list is in the
        // order categories were first seen.
        parentNode.children.add(newNode);
        return newNode;
    }

    public final void collectTemplates(CategoryNode node, List<TemplateManifestEntry> collector) {
        // Pre-order: a node's own templates come before those of its descendants.
        collector.addAll(node.templates);
        for (CategoryNode child : node.children) {
            collectTemplates(child, collector);
        }
    }

    public final void logTree(CategoryNode node, String indent) {
        Log.d("CategoryHierarchyMgr", indent + "- " + node.name + " (" + node.fullPath + ") " +
                "[Templates: " + node.templates.size() + ", Children: " + node.children.size() + "]");
        for (CategoryNode child : node.children) {
            // Each level down adds two spaces of indentation.
            logTree(child, indent + "  ");
        }
    }
}
