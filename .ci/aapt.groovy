// Maven puts no AAR on a class path: unpack each resolved AAR, then let Debian's aapt build R and resources.ap_.
import java.util.zip.ZipFile

def unzip(File zip, File dest) {
	new ZipFile(zip).withCloseable { z ->
		z.entries().findAll { !it.directory }.each { e ->
			def out = new File(dest, e.name)
			out.parentFile.mkdirs()
			out.withOutputStream { o -> o << z.getInputStream(e) }
		}
	}
}

def copyTree(File from, File to) {
	if (from.exists()) from.eachFileRecurse { f ->
		if (f.file) { def out = new File(to, f.path.substring(from.path.length() + 1)); out.parentFile.mkdirs(); out.bytes = f.bytes }
	}
}

def base = project.basedir
def target = new File(project.build.directory)
def assets = new File(target, 'assets')
def resDirs = [], packages = []
copyTree(new File(base, 'src/main/assets'), assets)
project.artifacts.findAll { it.type == 'aar' }.each { a ->
	def dir = new File(target, "aar/${a.groupId}.${a.artifactId}")
	unzip(a.file, dir)
	def jar = new File(dir, 'classes.jar')
	if (jar.exists()) unzip(jar, new File(a.scope == 'test' ? project.build.testOutputDirectory : project.build.outputDirectory))
	def res = new File(dir, 'res')
	if (res.list()) resDirs << res.path
	packages << new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
	copyTree(new File(dir, 'assets'), assets)
}
def r = new File(target, 'generated-sources/r')
r.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml",
	'-I', project.properties['framework.res'], '-S', "$base/src/main/res"] +
	resDirs.collectMany { ['-S', it] } +
	['-A', assets.path, '-J', r.path, '-F', "$target/resources.ap_", '--extra-packages', packages.unique().join(':')]
def process = new ProcessBuilder(cmd*.toString()).inheritIO().start()
if (process.waitFor() != 0) throw new RuntimeException('aapt failed')
