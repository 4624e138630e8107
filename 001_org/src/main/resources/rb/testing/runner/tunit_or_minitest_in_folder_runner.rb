# Runs the Test::Unit or minitest scripts of a folder whose paths match a mask: the run of "all tests in a folder".
#   INTELLIJ_IDEA_RUN_CONF_FOLDER_PATH  the folder
#   INTELLIJ_IDEA_RUN_CONF_SEARCH_MASK  the mask, a Dir.glob pattern relative to the folder
#   INTELLIJ_IDEA_RUN_CONF_WORKING_DIR  where the scripts run (optional)
# With INTELLIJ_IDEA_TUNIT_DRB_RUNNER_PATH (a preloader's script: Spring, Zeus, or Spork's testdrb) the scripts
# are handed to the preloader instead, started by INTELLIJ_IDEA_RUN_CONF_LAUNCHER_CMDLINE (the interpreter and
# its arguments). The arguments of this script (runner options) go to the tests.
require 'shellwords'

folder = ENV['INTELLIJ_IDEA_RUN_CONF_FOLDER_PATH']
mask = ENV['INTELLIJ_IDEA_RUN_CONF_SEARCH_MASK']
mask = '**/*_test.rb' if mask.nil? || mask.strip.empty?
work_dir = ENV['INTELLIJ_IDEA_RUN_CONF_WORKING_DIR']

if folder.nil? || !File.directory?(folder)
  $stderr.puts "Tests folder #{folder.inspect} does not exist"
  exit 1
end
folder = File.expand_path(folder)
Dir.chdir(work_dir) if work_dir && !work_dir.empty?

scripts = Dir.glob(File.join(folder, mask)).select { |path| File.file?(path) }.sort
if scripts.empty?
  $stderr.puts "No test scripts match #{mask} in #{folder}"
  exit 1
end

preloader = ENV['INTELLIJ_IDEA_TUNIT_DRB_RUNNER_PATH']
if preloader && !preloader.empty?
  launcher = Shellwords.split(ENV['INTELLIJ_IDEA_RUN_CONF_LAUNCHER_CMDLINE'] || 'ruby')
  # Spring and Zeus run tests through a command of theirs; testdrb takes the scripts as they are
  command = case File.basename(preloader)
            when 'spring' then ['testunit']
            when 'zeus' then ['test']
            else []
            end
  exec(*launcher, preloader, *command, *scripts, *ARGV)
end

$LOAD_PATH.unshift(folder) unless $LOAD_PATH.include?(folder)
scripts.each { |script| require script }
