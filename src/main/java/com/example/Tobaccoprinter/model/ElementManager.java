/*
 * Keeps the ordered list of label elements for an editor, together with the current selection and
 * a bounded history of executed commands. Adding and removing elements goes through inner command
 * objects run by executeCommand. When undo is enabled, executeCommand pushes each command onto the
 * undo stack and clears the redo stack. The command classes are non-static inner classes, so they
 * change this manager's own list and selection fields directly. Callers read the elements through
 * getElementList, which returns a read-only view of the live list.
 */
package com.example.Tobaccoprinter.model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * 元素管理器
 * 管理标签编辑器中的所有元素
 * 使用命令模式执行操作，并将其记录到撤销栈
 */
public class ElementManager implements java.io.Serializable {

    private static final String TAG = "ElementManager";

    // 元素列表
    private List<LabelElement> elements;
    
    // 撤销栈和重做栈
    private transient Stack<Command> undoStack; // undoStack is not serializable
    /**
     * Because both stacks are transient, they are null after Java deserialization, and
     * executeCommand recreates them before pushing.
     */
    private transient Stack<Command> redoStack; // redoStack is not serializable
    
    // 当前选中的元素
    private LabelElement selectedElement;
    
    // 撤销/重做状态
    private boolean undoEnabled = true;

    // 最大撤销步数
    private final int MAX_UNDO_STEPS = 20;

    public ElementManager() {
        elements = new ArrayList<>();
        undoStack = new Stack<>();
        redoStack = new Stack<>();
    }
    
    /**
     * 添加新元素
     * @param element 要添加的元素
     */
    public void addElement(LabelElement element) {
        // A null element is ignored here, so no command is created or recorded.
        if (element == null) return;
        
        // 创建添加元素命令
        Command command = new AddElementCommand(element);
        executeCommand(command);
    }
    
    /**
     * 删除元素
     * @param element 要删除的元素
     */
    public void removeElement(LabelElement element) {
        // The membership check uses equals; an element that is not in the list leaves both the
        // list and the history untouched.
        if (!elements.contains(element)) return;
        
        // 创建删除元素命令
        Command command = new RemoveElementCommand(element);
        executeCommand(command);
    }
    
    /**
     * The selected flag is cleared on every listed element first, so at most one listed element
     * stays flagged. Passing null only clears the selection, and the new element is not required
     * to be in the list.
     */
    public void selectElement(@Nullable LabelElement element) {
        // Deselect all others
        for (LabelElement el : elements) {
            el.setSelected(false);
        }
        // Select the new one
        this.selectedElement = element;
        if (this.selectedElement != null) {
            this.selectedElement.setSelected(true);
        }
    }
    
    /**
     * 获取选中的元素
     * @return 选中的元素，如果没有选中则返回null
     */
    @Nullable
    public LabelElement getSelectedElement() {
        return selectedElement;
    }

    /**
     * 复制当前选中的元素并返回副本。
     * 如果没有选中的元素，则返回null。
     * 副本将被添加到元素列表中，并设置为新的选中元素。
     * @return 复制的元素，如果没有选中元素则返回null
     */
    @Nullable
    public LabelElement duplicateSelectedElement() {
        Log.d(TAG, "duplicateSelectedElement - 开始");
        // With nothing selected, the method returns null before logging or copying anything.
        if (selectedElement == null) {
            Log.e(TAG, "duplicateSelectedElement - 失败: 选中元素为null");
            return null;
        }
        
        Log.d(TAG, "选中元素类型: " + selectedElement.getType() + ", ID: " + selectedElement.getId() +
                ", 位置: (" + selectedElement.getX() + "," + selectedElement.getY() + 
                "), 尺寸: " + selectedElement.getWidth() + "x" + selectedElement.getHeight());
        
        // 确保元素列表已初始化
        if (elements == null) {
            // A null list is replaced with an empty one, but this call still returns null without
            // making a copy.
            Log.e(TAG, "duplicateSelectedElement - 失败: elements列表未初始化");
            elements = new ArrayList<>();
            return null;
        }
        
        try {
            // 创建选中元素的副本
            LabelElement duplicate = selectedElement.copy();
            // If the subclass's copy() yields null, nothing is added and the selection stays as it
            // was.
            if (duplicate == null) {
                Log.e(TAG, "duplicateSelectedElement - 失败: copy()方法返回null");
                return null;
            }
            
            // The copy is then shifted 10 units right and down so it does not sit exactly on the
            // original; for example, (50, 30) becomes (60, 40).
            Log.d(TAG, "成功创建副本元素，ID: " + duplicate.getId());
            
            // 移动新元素的位置，避免完全重叠
            duplicate.setX(duplicate.getX() + 10);
            duplicate.setY(duplicate.getY() + 10);
            
            // Adding goes through addElement and therefore executeCommand, so the duplicate is
            // recorded as an add command and the redo stack is cleared.
            Log.d(TAG, "设置新位置: (" + duplicate.getX() + "," + duplicate.getY() + ")");
            
            // 将副本添加到元素管理器
            addElement(duplicate);
            // The duplicate is appended to the end of the list, and selectElement then makes it
            // the only flagged element.
            Log.d(TAG, "元素已添加到列表，当前元素数量: " + elements.size());
            
            // 设置新元素为当前选中元素
            selectElement(duplicate);
            Log.d(TAG, "新元素已设为选中状态");
            
            return duplicate;
        } catch (Exception e) {
            // Any exception from copying, moving, adding or selecting is logged and turned into a
            // null result. If the exception occurs after addElement, the copy stays in the list.
            Log.e(TAG, "duplicateSelectedElement - 发生异常: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 执行命令并记录到撤销栈
     * @param command 要执行的命令
     */
    public final void executeCommand(Command command) {
        // The command always runs; undoEnabled only decides whether it is recorded.
        command.execute();
        if (undoEnabled) {
            if (undoStack == null) undoStack = new Stack<>();
            if (redoStack == null) redoStack = new Stack<>();
            undoStack.push(command);
            // A newly executed command invalidates anything that could have been redone.
            redoStack.clear(); // 清空重做栈
            
            // 限制撤销栈大小
            if (undoStack.size() > MAX_UNDO_STEPS) {
                // The oldest command sits at index 0, the bottom of the stack. With a limit of 20,
                // the 21st push drops the first command, so at most 20 are kept.
                undoStack.remove(0);
            }
        }
    }
    
    /**
     * 获取元素数量。
     * @return 元素数量
     */
    public int getElementCount() {
        return elements.size();
    }
    
    // --- Command Pattern Implementation --- 

    /** Base Command interface for undo/redo */
    public interface Command extends java.io.Serializable { 
        /**
         * Each command class here is a non-static inner class, so serializing a command also
         * serializes its enclosing ElementManager.
         */
        void execute();
    }

    /** Command to add an element */
    public class AddElementCommand implements Command {
        private final LabelElement element;

        public AddElementCommand(LabelElement element) {
            this.element = element;
        }

        @Override
        public void execute() {
            // New elements go to the end of the list.
            elements.add(element);
        }
    }
    
    /** Command to remove an element */
    public class RemoveElementCommand implements Command {
        private final LabelElement element;
        private final int originalIndex;

        public RemoveElementCommand(LabelElement element) {
            this.element = element;
            // The index is captured when the command is built, before execute removes the element;
            // it is -1 if the element is absent at that moment.
            this.originalIndex = elements.indexOf(element);
        }

        @Override
        public void execute() {
            // remove(Object) drops the first equal occurrence. The selection is cleared only when
            // the removed element is the same reference as the selected one, and its selected flag
            // is not reset.
            if (elements.contains(element)) { // Check if it exists before removing
                elements.remove(element);
                if (selectedElement == element) {
                    selectedElement = null; // Deselect if it was selected
                }
            }
        }
    }

    /** Command to modify an element properties */
    public class ModifyElementCommand implements Command {
        private LabelElement element;
        private LabelElement originalState; // Store original state for undo
        private LabelElement newState; // Store modified state for execute
        
        /**
         * Copies position, size, rotation and the selected flag from newState onto the target
         * element.
         */
        @Override
        public void execute() {
            // Restore properties from newState
            element.setX(newState.getX());
            element.setY(newState.getY());
            element.setWidth(newState.getWidth());
            element.setHeight(newState.getHeight());
            element.setRotation(newState.getRotation());
            element.setSelected(newState.isSelected());
        }
    }
    
    /** Command to move an element */
    public class MoveElementCommand implements Command {
        private LabelElement element;
        private float originalX;
        private float originalY;
        private float newX;
        private float newY;
        
        @Override
        public void execute() {
            // Only the position changes; the original coordinates are held beside the new ones.
            element.setX(newX);
            element.setY(newY);
        }
    }
    
    /** Command to resize an element */
    public class ResizeElementCommand implements Command {
        private LabelElement element;
        private float originalX, originalY, originalWidth, originalHeight;
        private float newX, newY, newWidth, newHeight;
        
        @Override
        public void execute() {
            // Sets the origin as well as the size, so a single command covers a resize that also
            // moves the top-left corner.
            element.setX(newX);
            element.setY(newY);
            element.setWidth(newWidth);
            element.setHeight(newHeight);
        }
    }
    
    /** Command to rotate an element */
    public class RotateElementCommand implements Command {
        private LabelElement element;
        private float originalRotation;
        private float newRotation;
        
        @Override
        public void execute() {
            // Replaces the element's rotation value with newRotation.
            element.setRotation(newRotation);
        }
    }

    /** Command to reorder elements (e.g., move to front/back) */
    public class ReorderElementCommand implements Command {
        private LabelElement element;
        private int originalIndex;
        private int newIndex;

        @Override
        public void execute() {
            // An element that is not in the list is left alone.
            if (elements.contains(element)) {
                elements.remove(element);
                // The bound is checked after removal, so it is one smaller than the original
                // length. With three elements, newIndex 2 appends at the end, and newIndex 3 also
                // ends up at the end through the fallback.
                if (newIndex >= 0 && newIndex <= elements.size()) {
                    elements.add(newIndex, element);
                } else {
                    // Invalid index, add to end as fallback
                    elements.add(element); 
                }
            }
        }
    }

    /**
     * Gets a read-only list of all elements.
     */
    @NonNull
    public List<LabelElement> getElementList() {
        // Return an unmodifiable list to prevent external modification
        return Collections.unmodifiableList(elements);
    }

}
