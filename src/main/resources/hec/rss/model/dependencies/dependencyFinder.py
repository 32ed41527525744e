# find_dependencies, run by DependencyFinder: parses a script and returns what it reads (inputs)
# and what it writes (outputs), as the AstVisitor's matchers find them in the script's tree.
import _ast
from hec.rss.model.dependencies import AstVisitor

def find_dependencies(env, code):
    tree = compile(code, '<script>', 'exec', _ast.PyCF_ONLY_AST)
    visitor = AstVisitor(env)
    visitor.visit(tree)
    return visitor.getInputDeps(), visitor.getOutputDeps()
